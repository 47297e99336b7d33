/*
 * Binds the Resource Generator's single model slot, four upgrade slots and nine output slots to a
 * screen beside the player's inventory, and mirrors seven integers of generator state to the
 * client. The constructor looks up the block entity at the position and uses its containers, or
 * fresh SimpleContainers when none of the right type is there. Live data is used only on the
 * server; the client reads synced copies through the accessors. quickMoveStack routes items using
 * the index constants, which depend on the order in which slots are added.
 */
package ru.tordaria.predictedresources.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.block.ResourceGeneratorBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.UpgradeItem;

/**
 * Menu for the Resource Generator.
 *
 * Slot layout:
 *   0       : Data Model slot (full models only)
 *   1–4     : Upgrade slots
 *   5–13    : Output slots (9, read-only)
 *   14–40   : Player main inventory
 *   41–49   : Player hotbar
 */
public class ResourceGeneratorMenu extends AbstractContainerMenu {

    private static final int SLOT_MODEL   = 0;
    private static final int SLOT_UPG_MIN = 1;
    private static final int SLOT_UPG_MAX = 4;   // inclusive
    private static final int SLOT_OUT_MIN = 5;
    private static final int SLOT_OUT_MAX = 13;  // inclusive
    /**
     * Player slots run from here to 49, filled last by addStandardInventorySlots.
     */
    private static final int SLOT_INV_MIN = 14;
    private static final int SLOT_INV_MAX = 49;  // inclusive (main inv 27 + hotbar 9)

    /**
     * Null when the position holds no ResourceGeneratorBlockEntity; stillValid then never closes
     * the menu.
     */
    private final ResourceGeneratorBlockEntity blockEntity;
    private final ContainerData data;

    public ResourceGeneratorMenu(int containerId, Inventory playerInventory, BlockPos pos, Level level) {
        super(PredictedResources.RESOURCE_GENERATOR_MENU.get(), containerId);

        ResourceGeneratorBlockEntity be = null;
        if (level.getBlockEntity(pos) instanceof ResourceGeneratorBlockEntity rbe) {
            be = rbe;
        }
        this.blockEntity = be;

        // ── Data Model slot ───────────────────────────────────────────────────
        Container modelCont = be != null ? be.getModelContainer() : new SimpleContainer(1);
        addSlot(new Slot(modelCont, 0, 8, 20) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DataModel
                        && DataModel.isFull(stack);
            }
        });

        // ── Upgrade slots (4) ─────────────────────────────────────────────────
        Container upgradeCont = be != null ? be.getUpgradeContainer() : new SimpleContainer(ResourceGeneratorBlockEntity.UPGRADE_SLOTS);
        // The loop runs to UPGRADE_SLOTS and indexes this array, so the array needs at least that
        // many x positions.
        int[] upgradeX = {8, 26, 44, 62};
        for (int i = 0; i < ResourceGeneratorBlockEntity.UPGRADE_SLOTS; i++) {
            addSlot(new Slot(upgradeCont, i, upgradeX[i], 116) {
                @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
            });
        }

        // ── Output slots (9, read-only) ───────────────────────────────────────
        Container outputCont = be != null ? be.getOutputContainer() : new SimpleContainer(9);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // For example, row 2, col 1 gives container index 7 at x 98, y 56, which is menu
                // slot 5 + 7 = 12.
                addSlot(new Slot(outputCont, row * 3 + col, 80 + col * 18, 20 + row * 18) {
                    @Override public boolean mayPlace(ItemStack s) { return false; }
                });
            }
        }

        // ── Player inventory (slots 14–49) ────────────────────────────────────
        addStandardInventorySlots(playerInventory, 8, 148);

        // The client's seven entries match indices 0–6 read by the accessors and are filled by
        // data-slot sync.
        this.data = be != null && !level.isClientSide()
                ? be.createContainerData()
                : new SimpleContainerData(7);
        addDataSlots(data);
    }

    // ── Network constructor ────────────────────────────────────────────────────

    public ResourceGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The block position must be the first value the opener wrote into the buffer.
        this(containerId, playerInventory, buf.readBlockPos(), playerInventory.player.level());
    }

    // ── Data accessors ────────────────────────────────────────────────────────

    public int getEnergyStored()        { return (data.get(1) << 16) | (data.get(0) & 0xFFFF); }
    /**
     * Same 16-bit split as the stored energy: low half at index 2, masked, and high half at index
     * 3, shifted up 16 bits.
     */
    public int getMaxEnergy()           { return (data.get(3) << 16) | (data.get(2) & 0xFFFF); }
    public int getTickCounter()         { return data.get(4); }
    public int getGenerationInterval()  { return data.get(5); }
    public int getEffectiveEnergyPerTick() { return data.get(6); }

    // ── Slot access ───────────────────────────────────────────────────────────

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;

        ItemStack stack = slot.getItem();
        result = stack.copy();

        // Inventory items go to the model slot if they are full models, or to the upgrade slots if
        // they are upgrades; every other slot sends its stack back to the player inventory,
        // filling from the end so hotbar slots come first.
        if (index >= SLOT_INV_MIN && index <= SLOT_INV_MAX) {
            // Player inventory → input slots
            if (stack.getItem() instanceof DataModel && DataModel.isFull(stack)) {
                if (!this.moveItemStackTo(stack, SLOT_MODEL, SLOT_MODEL + 1, false))
                    return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof UpgradeItem) {
                if (!this.moveItemStackTo(stack, SLOT_UPG_MIN, SLOT_UPG_MAX + 1, false))
                    return ItemStack.EMPTY;
            } else {
                // Items that fit no input slot are refused, so shift-click leaves them in place.
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, SLOT_INV_MIN, SLOT_INV_MAX + 1, true)) {
            // Other slots → player inventory
            return ItemStack.EMPTY;
        }

        // The stack was shrunk in place by moveItemStackTo, so an emptied one clears the slot and
        // a partial move only marks it changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // A missing block entity keeps the menu open at any distance.
        if (blockEntity == null) return true;
        BlockPos pos = blockEntity.getBlockPos();
        // Squared distance under 64 keeps the player within 8 blocks of the block centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
