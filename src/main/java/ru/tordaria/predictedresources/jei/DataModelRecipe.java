package ru.tordaria.predictedresources.jei;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.config.OutputEntry;
import ru.tordaria.predictedresources.item.ModelType;

/**
 * One recipe entry displayed in the Data Model Generation JEI category.
 * Wraps a {@link ModelEntry} with resolved ItemStacks for display.
 */
public class DataModelRecipe {

    private final ModelEntry entry;
    private final Item modelItem;
    private final ModelType modelType;

    public DataModelRecipe(ModelEntry entry, Item modelItem, ModelType modelType) {
        this.entry = entry;
        this.modelItem = modelItem;
        this.modelType = modelType;
    }

    public ModelEntry entry() { return entry; }
    public Item modelItem() { return modelItem; }
    public ModelType modelType() { return modelType; }

    /** Resolved matching block stacks for the recipe grid. */
    public List<ItemStack> matchingStacks() {
        // Ids that don't resolve, or that have no item form, are skipped. The list can therefore
        // be shorter than matchingBlocks(). Order is kept.
        List<ItemStack> result = new ArrayList<>();
        for (String id : entry.matchingBlocks()) {
            ItemStack stack = resolveBlock(id);
            if (!stack.isEmpty()) result.add(stack);
        }
        return result;
    }

    /** Resolved output item stacks, one per resolvable {@link OutputEntry}. */
    public List<ItemStack> outputStacks() {
        List<ItemStack> result = new ArrayList<>();
        for (OutputEntry out : entry.outputs()) {
            ItemStack stack = resolveItem(out.item());
            if (!stack.isEmpty()) {
                // Each stack is freshly created by resolveItem, so setting the configured count
                // affects only this result.
                stack.setCount(out.count());
                result.add(stack);
            }
        }
        return result;
    }

    // Resolution helpers

    private static ItemStack resolveBlock(String id) {
        // Fluid blocks have no item form, so show their buckets instead
        if ("minecraft:water".equals(id)) return new ItemStack(Items.WATER_BUCKET);
        if ("minecraft:lava".equals(id))  return new ItemStack(Items.LAVA_BUCKET);
        // The filter drops blocks whose item form is empty, so they are left out of the grid
        // rather than shown as blank slots.
        return BuiltInRegistries.BLOCK.get(Identifier.parse(id))
                .map(ref -> new ItemStack(ref.value()))
                .filter(s -> !s.isEmpty())
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Unknown ids resolve to EMPTY, and outputStacks() then skips them.
     */
    private static ItemStack resolveItem(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id))
                .map(ref -> new ItemStack(ref.value()))
                .filter(s -> !s.isEmpty())
                .orElse(ItemStack.EMPTY);
    }
}
