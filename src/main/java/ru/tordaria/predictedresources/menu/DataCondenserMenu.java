/*
 * Builds the screen for a data condenser block. It has a row of input slots that accept only data
 * models, one output slot the player can only take from, and the 36 player inventory slots. When a
 * condenser block entity is found at the position, these slots are bound to its containers. On the
 * server the block entity's ContainerData is registered with addDataSlots, which syncs seven
 * values to the client, and the getters unpack them. quickMoveStack routes shift-clicks, and
 * stillValid closes the screen once the player is 8 blocks or more from the block.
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
import ru.tordaria.predictedresources.block.DataCondenserBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;

public class DataCondenserMenu extends AbstractContainerMenu {

    /**
     * These indices must match the order in which the constructor adds slots: the input slots from
     * 0, then the output slot, then the player slots.
     */
    private static final int SLOT_IN_MIN = 0;
    private static final int SLOT_OUT = 5;
    private static final int SLOT_INV_MIN = 6;

    private final DataCondenserBlockEntity blockEntity;
    private final ContainerData data;

    public DataCondenserMenu(int containerId, Inventory playerInventory, BlockPos pos, Level level) {
        super(PredictedResources.DATA_CONDENSER_MENU.get(), containerId);

        DataCondenserBlockEntity be = null;
        if (level.getBlockEntity(pos) instanceof DataCondenserBlockEntity dbe) {
            be = dbe;
        }
        this.blockEntity = be;

        // If there is no block entity, throwaway containers of the same sizes keep the slot count
        // and indices the same on both sides.
        Container inCont = (be != null) ? be.getInputContainer() : new SimpleContainer(DataCondenserBlockEntity.INPUT_SLOTS);
        Container outCont = (be != null) ? be.getOutputContainer() : new SimpleContainer(1);

        for (int i = 0; i < DataCondenserBlockEntity.INPUT_SLOTS; i++) {
            addSlot(new Slot(inCont, i, 8 + i * 18, 36) {
                @Override
                public boolean mayPlace(ItemStack s) {
                    return s.getItem() instanceof DataModel;
                }
            });
        }

        addSlot(new Slot(outCont, 0, 116, 36) {
            @Override
            public boolean mayPlace(ItemStack s) {
                return false;
            }
        });

        addStandardInventorySlots(playerInventory, 8, 86);
        // Only the server reads live values from the block entity; on the client, the blank
        // seven-value data is filled by the sync that addDataSlots sets up.
        this.data = (be != null && !level.isClientSide()) ? be.createContainerData()
            : new SimpleContainerData(7);
        addDataSlots(data);
    }

    public DataCondenserMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, buf.readBlockPos(), playerInventory.player.level());
    }

    // Energy values are synced as two 16-bit halves (low, high).
    public int getEnergyStored() {
        // Masking undoes sign extension when a half arrives as a negative 16-bit value. For
        // example, 100000 is 0x186A0, so its halves are 1 and 0x86A0; the low half can read as
        // -31072, masking makes it 34464, and (1 << 16) | 34464 gives 100000.
        return ((data.get(1) & 0xFFFF) << 16) | (data.get(0) & 0xFFFF);
    }

    public int getMaxEnergy() {
        return ((data.get(3) & 0xFFFF) << 16) | (data.get(2) & 0xFFFF);
    }

    public int getProgress() {
        return data.get(4);
    }

    public boolean isProcessing() {
        // Slot 5 holds a flag, and only the value 1 counts as processing.
        return data.get(5) == 1;
    }

    public int getStatusCode() {
        return data.get(6);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        // Stacks in the output slot and the input slots go to the player slots, filled from the
        // last one backwards. Returning EMPTY when nothing moves tells the caller to stop.
        if (index == SLOT_OUT) {
            if (!moveItemStackTo(stack, SLOT_INV_MIN, SLOT_INV_MIN + 36, true)) return ItemStack.EMPTY;
        } else if (index >= SLOT_INV_MIN) {
            // From the player side, only data models move, and only into the input slots, which
            // matches their mayPlace rule.
            if (!(stack.getItem() instanceof DataModel)) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, SLOT_IN_MIN, SLOT_IN_MIN + DataCondenserBlockEntity.INPUT_SLOTS, false))
                return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, SLOT_INV_MIN, SLOT_INV_MIN + 36, true)) return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place, so a slot it empties is cleared and a slot
        // it only partly empties is marked changed. The returned copy is the stack as it was
        // before the move.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        if (blockEntity == null) return true;
        BlockPos p = blockEntity.getBlockPos();
        // A squared distance from the block's center below 64 means the player is within 8 blocks.
        return player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) < 64;
    }
}
