/*
 * Connects the mod to JEI. It registers the two recipe categories and fills them with one training
 * recipe per loaded model config entry plus the single multiblock recipe. It also adds an info
 * page for the Data Shard and marks which machine item is the station for each category. Recipes
 * and catalysts refer to the RECIPE_TYPE constants of the categories registered here, so the three
 * hooks must use the same types.
 */
package ru.tordaria.predictedresources.jei;

import java.util.List;
import java.util.stream.Collectors;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.item.ModelType;

/**
 * JEI finds this class at load time through this annotation; without it none of the hooks run.
 */
@JeiPlugin
public class JeiIntegrationPlugin implements IModPlugin {

    private static final Identifier PLUGIN_ID =
            Identifier.fromNamespaceAndPath("predictedresources", "jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg) {
        IGuiHelper guiHelper = reg.getJeiHelpers().getGuiHelper();
        reg.addRecipeCategories(
                new DataModelCategory(guiHelper),
                new QuantumGeneratorCategory(guiHelper));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg) {
        // One DataModelRecipe per ModelEntry from the loaded config
        List<DataModelRecipe> recipes = ModelConfig.getEntries().stream()
                .map(entry -> {
                    // Each entry's model type string is mapped to a ModelType, which then selects
                    // the item shown in the crafting station slot.
                    ModelType type = ModelType.fromId(entry.modelType());
                    return new DataModelRecipe(entry, PredictedResources.getModelItem(type), type);
                })
                .collect(Collectors.toList());

        reg.addRecipes(DataModelCategory.RECIPE_TYPE, recipes);
        // The structure category always holds exactly one recipe, the shared INSTANCE.
        reg.addRecipes(QuantumGeneratorCategory.RECIPE_TYPE, List.of(QuantumStructureRecipe.INSTANCE));

        // Plain literal text, not translated, shown on the Data Shard item's info page.
        reg.addIngredientInfo(
                PredictedResources.DATA_SHARD.get(),
                Component.literal("Byproduct of the Resource Generator."),
                Component.literal("Every 3 generation cycles, the machine produces 1 Data Shard automatically."),
                Component.literal("4 Data Shards → 1 Compressed Data Shard (shapeless crafting)."),
                Component.literal("Smelt Compressed Data Shard → Quantum Crystal."));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg) {
        // Show Resource Generator as the catalyst for Data Model recipes.
        reg.addCraftingStation(DataModelCategory.RECIPE_TYPE,
                PredictedResources.RESOURCE_GENERATOR_ITEM.get());

        // Show Quantum Generator as the catalyst for the structure recipe.
        reg.addCraftingStation(QuantumGeneratorCategory.RECIPE_TYPE,
                PredictedResources.QUANTUM_GENERATOR_ITEM.get());
    }
}
