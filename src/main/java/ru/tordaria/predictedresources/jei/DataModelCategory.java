/*
 * Lays out one Data Model training recipe in JEI: a grid of blocks that train the model, up to
 * three output items with their chances, the model item as the station, and a stats line.
 * setRecipe places the item slots from the stacks the recipe resolves. draw paints the labels,
 * divider, chance percentages and stats from the underlying config entry. getTooltip explains the
 * stats when the cursor is on their row. All coordinates come from the shared layout constants, so
 * moving an element means keeping the slot positions in setRecipe and the text positions in draw
 * in step.
 */
package ru.tordaria.predictedresources.jei;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.config.OutputEntry;

/**
 * JEI category for Data Model training recipes.
 *
 *  Layout (W=164, H=100):
 *   Row y=11:  [1][2][3][4]  →  [out0] [out1] [out2]
 *   Row y=29:  [5][6][7][8]  →
 *                      [preview, y=65]
 *   y=84: stats text
 */
public class DataModelCategory implements IRecipeCategory<DataModelRecipe> {

    /**
     * JeiIntegrationPlugin uses this same constant both to register the recipes and to attach the
     * Resource Generator as catalyst, so all three uses must refer to it.
     */
    public static final IRecipeType<DataModelRecipe> RECIPE_TYPE =
            IRecipeType.create(Identifier.fromNamespaceAndPath("predictedresources", "data_model_generation"),
                    DataModelRecipe.class);

    private static final int W = 164;
    private static final int H = 100;

    // Matching block grid
    private static final int INPUT_COLS = 4;
    private static final int INPUT_ROW_Y1 = 11;
    private static final int INPUT_ROW_Y2 = 29;

    // Output column
    private static final int OUTPUT_X = 108; // right of midpoint
    /**
     * Outputs stack downwards in 18-pixel steps from here, so the third lands at y=47 and ends
     * just above the model slot at 65.
     */
    private static final int OUTPUT_Y0 = 11;

    // Model preview (below outputs)
    private static final int MODEL_SLOT_Y = 65;

    // Stats text row
    private static final int STATS_Y = 84;

    // Divider X
    private static final int DIVIDER_X = 88;

    // Colors
    private static final int COLOR_LABEL = 0xFF404040;
    private static final int COLOR_STATS = 0xFF0055AA;
    private static final int COLOR_CHANCE = 0xFF888888;
    private static final int COLOR_DIV = 0xFFAAAAAA;

    private final IDrawable icon;

    public DataModelCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemStack(
                new ItemStack(PredictedResources.ORE_DATA_MODEL.get()));
    }

    @Override public IRecipeType<DataModelRecipe> getRecipeType() { return RECIPE_TYPE; }
    @Override public Component getTitle() { return Component.translatable("jei.predictedresources.category.data_model"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, DataModelRecipe recipe, IFocusGroup focuses) {
        // Input: simple list, 4 columns × 2 rows
        List<ItemStack> inputs = recipe.matchingStacks();
        // Only the first eight matching blocks get a slot; any beyond that are not shown. Index 5
        // gives col 1 and row 1, so x = 1 + 18 = 19 and y = 29.
        for (int i = 0; i < inputs.size() && i < 2 * INPUT_COLS; i++) {
            int col = i % INPUT_COLS;
            int row = i / INPUT_COLS;
            int x = 1 + col * 18;
            int y = (row == 0) ? INPUT_ROW_Y1 : INPUT_ROW_Y2;
            builder.addInputSlot(x, y).add(inputs.get(i));
        }

        // Outputs (up to 3)
        List<ItemStack> outputs = recipe.outputStacks();
        // At most three outputs get slots, the same limit draw uses for its chance labels.
        for (int i = 0; i < outputs.size() && i < 3; i++) {
            builder.addOutputSlot(OUTPUT_X, OUTPUT_Y0 + i * 18).add(outputs.get(i));
        }

        // Model item as crafting station
        builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, OUTPUT_X, MODEL_SLOT_Y)
                .add(new ItemStack(recipe.modelItem()));
    }

    @Override
    public void draw(DataModelRecipe recipe, IRecipeSlotsView recipeSlotsView,
                     GuiGraphicsExtractor g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;

        // Section labels
        g.text(font, Component.literal("Trains with:"), 1, 1, COLOR_LABEL, false);
        g.text(font, Component.literal("Output:"), OUTPUT_X, 1, COLOR_LABEL, false);

        // Vertical divider
        g.fill(DIVIDER_X, 8, DIVIDER_X + 1, 82, COLOR_DIV);

        // Arrow between sections
        g.text(font, Component.literal("→"), DIVIDER_X + 1, 17, COLOR_LABEL, false);

        // Chance labels next to output slots (if not guaranteed)
        List<OutputEntry> outs = recipe.entry().outputs();
        // Reads the raw config outputs rather than the resolved stacks. Guaranteed outputs get no
        // label; the others show their chance rounded, so 0.125 becomes 13%. The text sits at x =
        // 108 + 19 = 127, just right of the 18-pixel slot, and 4 pixels down within the slot's
        // row.
        for (int i = 0; i < outs.size() && i < 3; i++) {
            OutputEntry out = outs.get(i);
            if (!out.isGuaranteed()) {
                int pct = Math.round(out.effectiveChance() * 100f);
                String chance = pct + "%";
                g.text(font, Component.literal(chance),
                        OUTPUT_X + 18 + 1, OUTPUT_Y0 + i * 18 + 4, COLOR_CHANCE, false);
            }
        }

        // Stats line
        String stats = String.format(Locale.ROOT,
                "⚡%d FE/t  ⏱%dt  Train:%d",
                recipe.entry().energyPerTick(),
                recipe.entry().generationInterval(),
                recipe.entry().requiredCount());
        // Locale.ROOT keeps the numbers in plain ASCII digits whatever the client language. The
        // stats row at y=84 is also the hover zone used by getTooltip.
        g.text(font, Component.literal(stats), 1, STATS_Y, COLOR_STATS, false);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, DataModelRecipe recipe,
                           IRecipeSlotsView slotsView, double mouseX, double mouseY) {
        // JEI passes mouse coordinates relative to the recipe area, so anything from the stats row
        // to the bottom edge (y 84–100) gets the long-form explanation.
        if (mouseY >= STATS_Y) {
            tooltip.add(Component.literal("Energy: " + recipe.entry().energyPerTick() + " FE/t"));
            tooltip.add(Component.literal("Interval: every " + recipe.entry().generationInterval() + " ticks"));
            tooltip.add(Component.literal("Train by mining: " + recipe.entry().requiredCount() + " blocks"));
            tooltip.add(Component.literal("Type: " + recipe.modelType().getId()));
        }
    }
}
