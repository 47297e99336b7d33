// Stand-in for the host API (Minecraft): a player's 36 item slots (0-8 hotbar, 9-35 main) and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    final List<ItemStack> items;
    final List<ItemStack> offhand;
    public int selected;

    Inventory(Player player, Inventory synced) {
        this.player = player;
        this.items = synced != null ? synced.items : new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
        this.offhand = synced != null ? synced.offhand : new ArrayList<>(List.of(ItemStack.EMPTY));
    }

    /**
     * The game's count is 41, with armour and offhand.
     */
    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void setChanged() {}

    public ItemStack getSelectedItem() { return items.get(selected); }

    /** Puts the stack into matching stacks, then into the first empty slot; returns whether all of it fit. */
    public boolean add(ItemStack stack) {
        // Merges in slot order and never into the offhand; the game tries the selected slot and
        // the offhand first.
        for (ItemStack existing : items) {
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < getMaxStackSize(existing)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(stack.getCount()));
                return true;
            }
        }
        return false;
    }
}
