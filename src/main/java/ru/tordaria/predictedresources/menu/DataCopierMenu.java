/*
 * Builds the screen for a data copier block. Its slots are a full data model, a blank template, a
 * data wafer, two upgrade slots and the 36 player slots, bound to the block entity's two
 * containers when one is found at the position. Seven synced values carry energy, progress, a
 * processing flag and a status code to the client. getEffectiveTicks works out the run length from
 * whatever items sit in the menu's upgrade slots. quickMoveStack sends each kind of item to the
 * one slot that accepts it, and stillValid keeps the screen open only within 8 blocks of the
 * block.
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
import ru.tordaria.predictedresources.block.DataCopierBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.item.UpgradeItem;

public class DataCopierMenu extends AbstractContainerMenu {

    /**
     * Machine slots take indices 0 to 4 in the order they are added, so the player slots run from
     * 5 to 40. Every moveItemStackTo range below relies on these indices.
     */
    private static final int SLOT_MODEL = 0;
    private static final int SLOT_TEMPLATE = 1;
    private static final int SLOT_WAFER = 2;
    private static final int SLOT_UPG_0 = 3;
    private static final int SLOT_UPG_1 = 4;
    private static final int SLOT_INV_MIN = 5;

    private final DataCopierBlockEntity blockEntity;
    private final ContainerData data;

    public DataCopierMenu(int containerId, Inventory playerInventory, BlockPos pos, Level level) {
        super(PredictedResources.DATA_COPIER_MENU.get(), containerId);

        DataCopierBlockEntity be = null;
        if (level.getBlockEntity(pos) instanceof DataCopierBlockEntity dbe) {
            be = dbe;
        }
        this.blockEntity = be;

        Container cont = (be != null) ? be.getContainer() : new SimpleContainer(3);
        Container upgCont = (be != null) ? be.getUpgradeContainer() : new SimpleContainer(2);

        addSlot(new Slot(cont, SLOT_MODEL, 26, 36) {
            @Override
            public boolean mayPlace(ItemStack s) {
                // Only data models for which DataModel.isFull is true may go in this slot.
                return s.getItem() instanceof DataModel && DataModel.isFull(s);
            }
        });

        addSlot(new Slot(cont, SLOT_TEMPLATE, 134, 36) {
            @Override
            public boolean mayPlace(ItemStack s) {
                // The template slot accepts only templates that hold no data.
                return s.getItem() instanceof ModelTemplate && !ModelTemplate.hasData(s);
            }
        });

        addSlot(new Slot(cont, SLOT_WAFER, 80, 36) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.is(PredictedResources.DATA_WAFER.get());
            }
        });

        addSlot(new Slot(upgCont, 0, 168, 26) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.getItem() instanceof UpgradeItem;
            }
        });

        addSlot(new Slot(upgCont, 1, 168, 44) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.getItem() instanceof UpgradeItem;
            }
        });

        addStandardInventorySlots(playerInventory, 8, 94);
        // The server hands over the block entity's live data; the client starts with seven zeros
        // until the sync fills them.
        this.data = (be != null && !level.isClientSide()) ? be.createContainerData()
            : new SimpleContainerData(7);
        addDataSlots(data);
    }

    public DataCopierMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readBlockPos(), playerInventory.player.level());
    }

    // Energy values are synced as two 16-bit halves (low, high).
    public int getEnergyStored() {
        // The high half is shifted up 16 bits and the low half is masked so that a negative 16-bit
        // value cannot spread sign bits; halves of 2 and 0 give 131072.
        return ((data.get(1) & 0xFFFF) << 16) | (data.get(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return ((data.get(3) & 0xFFFF) << 16) | (data.get(2) & 0xFFFF);
    }

    public int getProgress() {
        return data.get(4);
    }

    public boolean isProcessing() {
        return data.get(5) == 1;
    }

    public int getStatusCode() {
        return data.get(6);
    }


    /**
     * The interval multipliers of both upgrade slots are multiplied together and applied to
     * MAX_PROGRESS. For example, two upgrades of 0.5 each give 0.25, so the run takes a quarter of
     * MAX_PROGRESS, rounded down. The result is never below 1, and empty or non-upgrade slots
     * leave it unchanged.
     */
    public int getEffectiveTicks() {
        float m = 1.0f;
        for (int i = SLOT_UPG_0; i <= SLOT_UPG_1; i++) {
            ItemStack s = getSlot(i).getItem();
            if (s.getItem() instanceof UpgradeItem u) m *= u.getIntervalMultiplier();
        }
        return Math.max(1, (int)(DataCopierBlockEntity.MAX_PROGRESS * m));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        if (index >= SLOT_INV_MIN) {
            // The checks mirror each slot's mayPlace, and since moveItemStackTo treats its end
            // index as exclusive, each range here covers exactly one slot, apart from the two
            // upgrade slots. A stack that matches no rule is not moved.
            if (stack.getItem() instanceof DataModel && DataModel.isFull(stack)) {
                if (!moveItemStackTo(stack, SLOT_MODEL, SLOT_TEMPLATE, false)) return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof ModelTemplate && !ModelTemplate.hasData(stack)) {
                if (!moveItemStackTo(stack, SLOT_TEMPLATE, SLOT_WAFER, false)) return ItemStack.EMPTY;
            } else if (stack.is(PredictedResources.DATA_WAFER.get())) {
                if (!moveItemStackTo(stack, SLOT_WAFER, SLOT_UPG_0, false)) return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof UpgradeItem) {
                if (!moveItemStackTo(stack, SLOT_UPG_0, SLOT_UPG_1 + 1, false)) return ItemStack.EMPTY;
            } else {
                return ItemStack.EMPTY;
            }
        } else {
            // Stacks in any machine slot go back to the player slots, filled from the last one
            // backwards.
            if (!moveItemStackTo(stack, SLOT_INV_MIN, SLOT_INV_MIN + 36, true)) return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared, and a partly moved one is marked changed. The caller
        // receives a copy of the stack from before the move.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a block entity there is nowhere to measure from, so the menu stays valid.
        if (blockEntity == null) return true;
        BlockPos p = blockEntity.getBlockPos();
        return player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) < 64.0;
    }
}
