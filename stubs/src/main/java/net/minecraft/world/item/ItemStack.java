// Stand-in for the host API (Minecraft): a count of one item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * Writes only id, count and custom data, the latter at the top level, where the game's codec
     * puts every changed component under one components map.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public CompoundTag encode(ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            tag.putInt("count", stack.getCount());
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null) tag.put(DataComponents.CUSTOM_DATA.id(), data.copyTag());
            return tag;
        }

        @Override
        public Optional<ItemStack> decode(CompoundTag tag) {
            return tag.getString("id").flatMap(id -> BuiltInRegistries.ITEM.get(Identifier.parse(id))).map(ref -> {
                ItemStack stack = new ItemStack(ref.value(), tag.getInt("count").orElse(1));
                tag.getCompound(DataComponents.CUSTOM_DATA.id())
                        .ifPresent(t -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t)));
                return stack;
            });
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }

    /**
     * Reads the item's default, where the game reads the stack's own max stack size component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    /**
     * Ignores any custom name, which the game shows in place of the item name.
     */
    public Component getHoverName() { return getItem().getName(this); }

    /** The hover name in square brackets, as chat shows an item. */
    public Component getDisplayName() {
        return Component.literal("[").append(getHoverName()).append(Component.literal("]"));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @Override public String toString() {
        CustomData data = get(DataComponents.CUSTOM_DATA);
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (data == null ? "" : " " + data.copyTag());
    }
}
