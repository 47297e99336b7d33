/*
 * The test checks the JEI integration against the shared loaded world. It expects exactly two
 * recipe categories and 59 data-model recipes. For the iron ore recipe it checks input, output and
 * crafting-station slots, the drawn text, and tooltips at two positions. It also checks the
 * 27-slot quantum structure page, the crafting stations registered for each category, and the info
 * pages of the data shard. The helper recipe finds a recipe by its representative block id, and
 * items reduces each slot of a role to the item of its first stack.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.library.StandInJei;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.jei.DataModelCategory;
import ru.tordaria.predictedresources.jei.DataModelRecipe;
import ru.tordaria.predictedresources.jei.QuantumGeneratorCategory;
import ru.tordaria.predictedresources.jei.QuantumStructureRecipe;

class JeiTest {

    @Test
    void pluginRegistersLaysOutAndDrawsItsPages() {
        StandInJei jei = World.LOADED.jei;
        var models = jei.category(DataModelCategory.RECIPE_TYPE).orElseThrow();
        var structure = jei.category(QuantumGeneratorCategory.RECIPE_TYPE).orElseThrow();
        assertEquals(2, jei.categories().size());
        List<DataModelRecipe> recipes = jei.recipes(DataModelCategory.RECIPE_TYPE);
        // There must be one recipe per config entry; LoadTest also expects 59 entries.
        assertEquals(59, recipes.size());

        DataModelRecipe iron = recipe(recipes, "minecraft:iron_ore");
        StandInJei.Layout layout = jei.layout(models, iron);
        assertEquals(List.of(World.item("minecraft:iron_ore"), World.item("minecraft:deepslate_iron_ore")),
                items(layout, RecipeIngredientRole.INPUT));
        assertEquals(List.of(World.item("minecraft:iron_ingot"), World.item("minecraft:iron_nugget")),
                items(layout, RecipeIngredientRole.OUTPUT));
        assertEquals(List.of(PredictedResources.ORE_DATA_MODEL.get()), items(layout, RecipeIngredientRole.CRAFTING_STATION));
        List<String> texts = jei.draw(models, iron).texts();
        // The percentage must be drawn exactly once; a duplicate would also fail this check.
        assertEquals(1, texts.stream().filter("25%"::equals).count(), texts.toString());
        // The summary line packs the energy, interval and training figures into one drawn string.
        assertTrue(texts.contains("⚡50 FE/t  ⏱200t  Train:64"), texts.toString());
        // A point at (10, 90) falls in the area that yields the four-line tooltip, while (10, 40)
        // yields none.
        assertEquals(List.of("Energy: 50 FE/t", "Interval: every 200 ticks", "Train by mining: 64 blocks", "Type: ore"),
                jei.tooltip(models, iron, 10, 90).stream().map(Component::getString).toList());
        assertTrue(jei.tooltip(models, iron, 10, 40).isEmpty());
        // The water entry is checked separately, and its only input slot must hold the water
        // bucket.
        assertEquals(List.of(World.item("minecraft:water_bucket")),
                items(jei.layout(models, recipe(recipes, "minecraft:water")), RecipeIngredientRole.INPUT));

        StandInJei.Layout built = jei.layout(structure, QuantumStructureRecipe.INSTANCE);
        // The structure page lays out 27 slots, and the quantum generator item sits in its
        // crafting-station slot.
        assertEquals(27, built.slots().size());
        assertEquals(List.of(PredictedResources.QUANTUM_GENERATOR_ITEM.get()), items(built, RecipeIngredientRole.CRAFTING_STATION));
        assertEquals(List.of(PredictedResources.RESOURCE_GENERATOR_ITEM.get()),
                jei.craftingStations(DataModelCategory.RECIPE_TYPE).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(PredictedResources.QUANTUM_GENERATOR_ITEM.get()),
                jei.craftingStations(QuantumGeneratorCategory.RECIPE_TYPE).stream().map(ItemStack::getItem).toList());
        List<Component> info = jei.info(PredictedResources.DATA_SHARD.get());
        assertEquals(4, info.size());
        assertEquals("Byproduct of the Resource Generator.", info.get(0).getString());
    }

    private static DataModelRecipe recipe(List<DataModelRecipe> recipes, String representative) {
        // The test fails here if no recipe has the given representative block.
        return recipes.stream().filter(r -> r.entry().representativeBlock().equals(representative)).findFirst().orElseThrow();
    }

    private static List<Item> items(StandInJei.Layout layout, RecipeIngredientRole role) {
        // Only the first stack of each slot is compared, so a slot that cycles through several
        // stacks is judged by its first one.
        return layout.slots(role).stream().map(s -> s.stacks().get(0).getItem()).toList();
    }
}
