/*
 * Builds the screen for a model enhancer block. Its slots are a full data model, two unrestricted
 * material slots, two upgrade slots and the 36 player slots. Eleven synced values carry energy,
 * progress, the processing flag, materials required and consumed, and the model's tier. Several
 * getters join these values with the upgrade items currently in the menu to give an effective run
 * length, an energy rate per tick and a material rate per second. quickMoveStack routes
 * shift-clicks by item kind, and stillValid requires the player to stay within 8 blocks of the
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
import ru.tordaria.predictedresources.block.ModelEnhancerBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.UpgradeItem;

public class ModelEnhancerMenu extends AbstractContainerMenu {

    /**
     * SLOT_INV_MAX is 5 + 36 - 1, the last of the player slots that addStandardInventorySlots adds
     * after the five machine slots.
     */
    private static final int SLOT_MODEL = 0;
    private static final int SLOT_MAT_MIN = 1;
    private static final int SLOT_MAT_MAX = 2;
    private static final int SLOT_UPG_MIN = 3;
    private static final int SLOT_UPG_MAX = 4;
    private static final int SLOT_INV_MIN = 5;
    private static final int SLOT_INV_MAX = 40;

    private final ModelEnhancerBlockEntity blockEntity;
    private final ContainerData data;

    public ModelEnhancerMenu(int containerId, Inventory playerInventory, BlockPos pos, Level level) {
        super(PredictedResources.MODEL_ENHANCER_MENU.get(), containerId);

        ModelEnhancerBlockEntity be = null;
        if (level.getBlockEntity(pos) instanceof ModelEnhancerBlockEntity mbe) {
            be = mbe;
        }
        this.blockEntity = be;

        Container modelCont = (be != null) ? be.getModelContainer() : new SimpleContainer(1);

        addSlot(new Slot(modelCont, 0, 8, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof DataModel && DataModel.isFull(stack);
            }
        });

        // The material slots use a plain Slot, so they accept any item.
        Container matCont = (be != null) ? be.getMaterialContainer() : new SimpleContainer(2);
        addSlot(new Slot(matCont, 0, 62, 26));
        addSlot(new Slot(matCont, 1, 62, 44));

        Container upgCont = (be != null) ? be.getUpgradeContainer() : new SimpleContainer(2);
        addSlot(new Slot(upgCont, 0, 148, 26) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.getItem() instanceof UpgradeItem;
            }
        });
        addSlot(new Slot(upgCont, 1, 148, 44) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return s.getItem() instanceof UpgradeItem;
            }
        });

        addStandardInventorySlots(playerInventory, 8, 94);
        // Eleven values come from the block entity on the server; on the client they begin at zero
        // until the sync arrives.
        this.data = (be != null && !level.isClientSide()) ? be.createContainerData()
            : new SimpleContainerData(11);
        addDataSlots(data);
    }

    public ModelEnhancerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readBlockPos(), playerInventory.player.level());
    }

    // Large values are synced as two 16-bit halves (low, high).
    public int getEnergyStored() {
        // Each split value keeps its low half at the lower index. Masking keeps a half such as
        // 0x86A0 at 34464, so halves of 1 and 0x86A0 rebuild 100000.
        return ((data.get(1) & 0xFFFF) << 16) | (data.get(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return ((data.get(3) & 0xFFFF) << 16) | (data.get(2) & 0xFFFF);
    }

    public int getProgress() {
        return data.get(4);
    }

    public int getMaxProgress() {
        // This is the fixed MAX_PROGRESS, with no upgrades applied; getEffectiveMaxProgress gives
        // the scaled length.
        return ModelEnhancerBlockEntity.MAX_PROGRESS;
    }

    public boolean isProcessing() {
        return data.get(5) == 1;
    }

    public int getRequiredMaterials() {
        return ((data.get(7) & 0xFFFF) << 16) | (data.get(6) & 0xFFFF);
    }

    public int getModelTier() {
        // The tier is sent as a single value, so it is not reassembled from two halves.
        return data.get(8);
    }

    public int getMaterialsConsumed() {
        return ((data.get(10) & 0xFFFF) << 16) | (data.get(9) & 0xFFFF);
    }

    public int getEffectiveMaxProgress() {
        float intervalMult = 1.0f;
        for (int i = SLOT_UPG_MIN; i <= SLOT_UPG_MAX; i++) {
            ItemStack s = getSlot(i).getItem();
            if (s.getItem() instanceof UpgradeItem u) intervalMult *= u.getIntervalMultiplier();
        }
        // The interval multipliers are multiplied together, and the product is truncated to an int
        // that is never below 1. For example, one upgrade of 0.5 makes the run length half of
        // MAX_PROGRESS.
        return Math.max(1, (int)(ModelEnhancerBlockEntity.MAX_PROGRESS * intervalMult));
    }

    public int getFePerTick() {
        int tier = getModelTier();
        // Values below tier 1 have no cost, so the rate is 0.
        if (tier < 1) return 0;
        float intervalMult = 1.0f, energyMult = 1.0f;
        for (int i = SLOT_UPG_MIN; i <= SLOT_UPG_MAX; i++) {
            ItemStack s = getSlot(i).getItem();
            if (s.getItem() instanceof UpgradeItem u) {
                intervalMult *= u.getIntervalMultiplier();
                energyMult   *= u.getEnergyMultiplier();
            }
        }
        // Energy cost doubles with each tier above the first.
        long totalFE = 500000L << Math.min(tier - 1, 30);
        // The total is split evenly over MAX_PROGRESS ticks using integer division, then scaled by
        // the energy multiplier. It is divided by the interval multiplier because a shorter run
        // spends the same total in fewer ticks. For example, with an interval multiplier of 0.5,
        // the per-tick cost doubles. Casting a too-large float to int saturates at
        // Integer.MAX_VALUE.
        return Math.max(1, (int)(totalFE / ModelEnhancerBlockEntity.MAX_PROGRESS * energyMult / intervalMult));
    }

    public float getMatPerSec() {
        float intervalMult = 1.0f;
        for (int i = SLOT_UPG_MIN; i <= SLOT_UPG_MAX; i++) {
            ItemStack s = getSlot(i).getItem();
            if (s.getItem() instanceof UpgradeItem u) intervalMult *= u.getIntervalMultiplier();
        }
        // Unlike the run length, this interval is rounded rather than truncated. The result is
        // items per second at 20 ticks per second, so an effective interval of 10 ticks gives 2.0.
        int effectiveInterval = Math.max(1, Math.round(ModelEnhancerBlockEntity.MAT_INTERVAL * intervalMult));
        return 20f / effectiveInterval;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        if (index >= SLOT_INV_MIN) {
            // Full data models go to the model slot and upgrades to the upgrade slots. Any other
            // item from the player goes to the two material slots, and returning EMPTY signals
            // that it did not fit.
            if (stack.getItem() instanceof DataModel && DataModel.isFull(stack)) {
                if (!moveItemStackTo(stack, SLOT_MODEL, SLOT_MAT_MIN, false))
                    return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof UpgradeItem) {
                if (!moveItemStackTo(stack, SLOT_UPG_MIN, SLOT_UPG_MAX + 1, false))
                    return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, SLOT_MAT_MIN, SLOT_UPG_MIN, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Machine-side stacks go back to the player slots, filled from the last one backwards.
            if (!moveItemStackTo(stack, SLOT_INV_MIN, SLOT_INV_MAX + 1, true))
                return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared, and a partly emptied one is marked changed. The
        // caller receives a copy of the stack from before the move.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no block entity, the menu never closes on distance.
        if (blockEntity == null) return true;
        BlockPos pos = blockEntity.getBlockPos();
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64.0;
    }
}
