/*
 * Binds the Quantum Generator's model, upgrade and output containers to a screen next to the
 * player's inventory, and mirrors eight integers of generator state to the client. The constructor
 * looks up the block entity at the given position and uses its containers; if none of the right
 * type is there, it builds fresh SimpleContainers sized from the block entity's constants. Live
 * data comes from the block entity only on the server, while the client reads an eight-value
 * SimpleContainerData that the registered data slots keep updated. Slot indices follow the order
 * of the addSlot calls, and quickMoveStack relies on that order through the constants below.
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
import ru.tordaria.predictedresources.block.QuantumGeneratorBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.UpgradeItem;

/**
 * Menu for the Quantum Generator.
 *
 * Slot layout:
 *   0–4   : Data Model slots (5, full models only)
 *   5–10  : Upgrade slots (6)
 *   11–19 : Output slots (9)
 *   20–46 : Player main inventory
 *   47–55 : Player hotbar
 */
public class QuantumGeneratorMenu extends AbstractContainerMenu {

    // ── Slot index constants ───────────────────────────────────────────────────
    private static final int SLOT_MODEL_MIN = 0;
    private static final int SLOT_MODEL_MAX = 4;   // inclusive (5 slots)
    private static final int SLOT_UPG_MIN   = 5;
    private static final int SLOT_UPG_MAX   = 10;  // inclusive (6 slots)
    private static final int SLOT_OUT_MIN   = 11;
    private static final int SLOT_OUT_MAX   = 19;  // inclusive (9 slots)
    /**
     * Player inventory starts here and takes 36 slots (27 main plus 9 hotbar), so it ends at 55;
     * that is why quickMoveStack passes 56 as the exclusive end.
     */
    private static final int SLOT_INV_MIN   = 20;

    /**
     * Null when the position holds no QuantumGeneratorBlockEntity; stillValid then keeps the menu
     * open regardless of distance.
     */
    private final QuantumGeneratorBlockEntity blockEntity;
    private final ContainerData data;

    public QuantumGeneratorMenu(int containerId, Inventory playerInventory, BlockPos pos, Level level) {
        super(PredictedResources.QUANTUM_GENERATOR_MENU.get(), containerId);

        QuantumGeneratorBlockEntity be = null;
        if (level.getBlockEntity(pos) instanceof QuantumGeneratorBlockEntity qbe) {
            be = qbe;
        }
        this.blockEntity = be;

        // The fallback containers use the block entity's slot-count constants, so the slots added
        // below get the same indices whether or not a block entity was found.
        Container modelCont   = be != null ? be.getModelContainer()   : new SimpleContainer(QuantumGeneratorBlockEntity.MODEL_SLOTS);
        Container upgCont     = be != null ? be.getUpgradeContainer() : new SimpleContainer(QuantumGeneratorBlockEntity.UPGRADE_SLOTS);
        Container outputCont  = be != null ? be.getOutputContainer()  : new SimpleContainer(QuantumGeneratorBlockEntity.OUTPUT_SLOTS);

        // ── Data Model slots (5) ──────────────────────────────────────────────
        addSlot(new Slot(modelCont, 0, 9,  26) {
            // Only complete Data Models are accepted; quickMoveStack checks the same condition
            // before routing an item here.
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof DataModel && DataModel.isFull(s); }
        });
        addSlot(new Slot(modelCont, 1, 27, 26) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof DataModel && DataModel.isFull(s); }
        });
        addSlot(new Slot(modelCont, 2, 45, 26) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof DataModel && DataModel.isFull(s); }
        });
        addSlot(new Slot(modelCont, 3, 9,  44) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof DataModel && DataModel.isFull(s); }
        });
        addSlot(new Slot(modelCont, 4, 27, 44) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof DataModel && DataModel.isFull(s); }
        });

        // ── Upgrade slots (6) ─────────────────────────────────────────────────
        addSlot(new Slot(upgCont, 0, 81,  26) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });
        addSlot(new Slot(upgCont, 1, 99,  26) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });
        addSlot(new Slot(upgCont, 2, 117, 26) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });
        addSlot(new Slot(upgCont, 3, 81,  44) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });
        addSlot(new Slot(upgCont, 4, 99,  44) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });
        addSlot(new Slot(upgCont, 5, 117, 44) {
            @Override public boolean mayPlace(ItemStack s) { return s.getItem() instanceof UpgradeItem; }
        });

        // ── Output slots (9, 3×3) ─────────────────────────────────────────────
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Container index and screen position come from row and column, e.g. row 1, col 2
                // gives idx 5 at x 185, y 35, which is menu slot 11 + 5 = 16.
                final int idx = row * 3 + col;
                final int x = 149 + col * 18;
                final int y = 17  + row * 18;
                addSlot(new Slot(outputCont, idx, x, y) {
                    // Placement is always refused, so output can only be taken out of these slots.
                    @Override public boolean mayPlace(ItemStack s) { return false; }
                });
            }
        }

        // ── Player inventory (slots 20–55) ────────────────────────────────────
        addStandardInventorySlots(playerInventory, 8, 112);

        // The server reads the block entity's live values; the client's eight entries are filled
        // by data-slot sync and cover indices 0–7 read by the accessors below.
        this.data = be != null && !level.isClientSide()
                ? be.createContainerData()
                : new SimpleContainerData(8);
        addDataSlots(data);
    }

    // ── Network constructor ────────────────────────────────────────────────────

    public QuantumGeneratorMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The opener must write the block position into the buffer, because this constructor reads
        // it first.
        this(containerId, playerInventory, buf.readBlockPos(), playerInventory.player.level());
    }

    // ── Data accessors ─────────────────────────────────────────────────────────

    public int getEnergyStored()   { return (data.get(1) << 16) | (data.get(0) & 0xFFFF); }
    /**
     * Data slots sync 16-bit values, so each 32-bit figure is split into a low half (even index,
     * masked to drop sign extension) and a high half; for example, low 0x86A0 with high 1 gives
     * 65536 + 34464 = 100000.
     */
    public int getMaxEnergy()      { return (data.get(3) << 16) | (data.get(2) & 0xFFFF); }
    public int getGenTicker()      { return data.get(4); }
    public int getCachedPeriod()   { return data.get(5); }
    /**
     * Only the exact value 1 counts as true for these flags; any other value reads as false.
     */
    public boolean isFormed()      { return data.get(6) == 1; }
    public boolean isActive()      { return data.get(7) == 1; }

    // ── Slot access ────────────────────────────────────────────────────────────

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;

        ItemStack stack = slot.getItem();
        // The copy keeps what the slot held before the move, so the caller gets back the moved
        // item, while the EMPTY returns below signal that nothing moved.
        result = stack.copy();

        // Any index from 20 upward is player inventory; items that are neither full models nor
        // upgrades return EMPTY and stay where they are.
        if (index >= SLOT_INV_MIN) {
            // Player inventory → route by item type
            if (stack.getItem() instanceof DataModel && DataModel.isFull(stack)) {
                // moveItemStackTo takes an exclusive end index, hence the + 1 on each inclusive
                // maximum.
                if (!this.moveItemStackTo(stack, SLOT_MODEL_MIN, SLOT_MODEL_MAX + 1, false)) return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof UpgradeItem) {
                if (!this.moveItemStackTo(stack, SLOT_UPG_MIN, SLOT_UPG_MAX + 1, false)) return ItemStack.EMPTY;
            } else return ItemStack.EMPTY;
        } else if (index >= SLOT_OUT_MIN && index <= SLOT_OUT_MAX) {
            // Output → inventory
            if (!this.moveItemStackTo(stack, SLOT_INV_MIN, 56, true)) return ItemStack.EMPTY;
        } else {
            // Input slots → inventory
            if (!this.moveItemStackTo(stack, SLOT_INV_MIN, 56, true)) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place; a fully moved stack leaves the slot
        // explicitly emptied, and a partial move only marks the slot changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no block entity found, the menu never closes for distance.
        if (blockEntity == null) return true;
        BlockPos pos = blockEntity.getBlockPos();
        // The squared distance to the block centre must stay under 64, i.e. the player stays
        // within 8 blocks.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
