/*
 * Shows how to assemble the Quantum Generator multiblock in JEI as three 3×3 layers placed side by
 * side. setRecipe fills 27 slots with frames, conduits and the generator block. draw adds layer
 * headings, dividers with arrows, a two-entry legend and an outline around the controller.
 * getTooltip summarises the build when the cursor is over the legend area. The recipe object
 * carries no data; everything comes from the registered blocks and the layout constants.
 */
package ru.tordaria.predictedresources.jei;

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

/** Layout: 196×106 — three 3×3 grids side by side (bottom / middle / top layers). */
public class QuantumGeneratorCategory implements IRecipeCategory<QuantumStructureRecipe> {

    public static final IRecipeType<QuantumStructureRecipe> RECIPE_TYPE = IRecipeType.create(
            Identifier.fromNamespaceAndPath("predictedresources", "quantum_generator_structure"),
            QuantumStructureRecipe.class);

    /**
     * Each grid is three 18-pixel slots wide, so the grids span x 2–56, 70–124 and 138–192 inside
     * the 196-pixel width.
     */
    private static final int W = 196, H = 106;
    private static final int GRID1_X = 2;
    private static final int GRID2_X = 70;
    private static final int GRID3_X = 138;
    /**
     * Slots occupy y 14 to 68; the tooltip zone starts at GRID_Y + 56 = 70 and the legend at 74.
     */
    private static final int GRID_Y = 14;

    private static final int COLOR_LABEL    = 0xFF404040;
    private static final int COLOR_FRAME    = 0xFF666666;
    private static final int COLOR_CONDUIT  = 0xFF0066CC;
    private static final int COLOR_CTRL     = 0xFF8800CC;
    private static final int COLOR_DIVIDER  = 0xFFAAAAAA;
    private static final int COLOR_TITLE    = 0xFF222222;

    private final IDrawable icon;

    public QuantumGeneratorCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemStack(
                new ItemStack(PredictedResources.QUANTUM_GENERATOR.get()));
    }

    @Override public IRecipeType<QuantumStructureRecipe> getRecipeType() { return RECIPE_TYPE; }
    @Override public Component getTitle() { return Component.literal("Quantum Generator Structure"); }
    @Override public int getWidth() { return W; }
    @Override public int getHeight() { return H; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, QuantumStructureRecipe recipe, IFocusGroup focuses) {
        ItemStack frame   = new ItemStack(PredictedResources.QUANTUM_FRAME.get());
        ItemStack conduit = new ItemStack(PredictedResources.QUANTUM_CONDUIT.get());
        ItemStack ctrl    = new ItemStack(PredictedResources.QUANTUM_GENERATOR.get());

        // Layer 0 (bottom): all 9 = Quantum Frame
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                builder.addSlot(RecipeIngredientRole.INPUT, GRID1_X + col * 18, GRID_Y + row * 18).add(frame);

        // Layer 1 (middle): corners = Frame, edge-centers = Conduit, center = Controller
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                boolean isCenter = (row == 1 && col == 1);
                // Corners are the four cells where neither the row nor the column is the middle
                // one. The other four non-centre cells are the edge centres, which get conduits.
                // Across all layers this gives 9 + 4 + 9 = 22 frames and 4 conduits, the numbers
                // printed in the legend and tooltip.
                boolean isCorner = (row != 1 && col != 1);
                ItemStack item = isCenter ? ctrl : (isCorner ? frame : conduit);
                // The centre is marked as a crafting station rather than an input, so the
                // generator block appears as the machine rather than as an ingredient.
                RecipeIngredientRole role = isCenter ? RecipeIngredientRole.CRAFTING_STATION : RecipeIngredientRole.INPUT;
                builder.addSlot(role, GRID2_X + col * 18, GRID_Y + row * 18).add(item);
            }
        }

        // Layer 2 (top): all 9 = Quantum Frame
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                builder.addSlot(RecipeIngredientRole.INPUT, GRID3_X + col * 18, GRID_Y + row * 18).add(frame);
    }

    @Override
    public void draw(QuantumStructureRecipe recipe, IRecipeSlotsView slotsView,
                     GuiGraphicsExtractor g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;

        g.text(font, Component.literal("Bottom"), GRID1_X, 2, COLOR_LABEL, false);
        g.text(font, Component.literal("Middle"), GRID2_X, 2, COLOR_LABEL, false);
        g.text(font, Component.literal("Top"), GRID3_X + 6, 2, COLOR_LABEL, false);

        // Dividers sit 7 pixels left of the second and third grids and run from y 10 to 70. Each
        // arrow is drawn one pixel to the right of its divider, near the middle row's height.
        g.fill(GRID2_X - 7, GRID_Y - 4, GRID2_X - 6, GRID_Y + 56, COLOR_DIVIDER);
        g.fill(GRID3_X - 7, GRID_Y - 4, GRID3_X - 6, GRID_Y + 56, COLOR_DIVIDER);
        g.text(font, Component.literal("→"), GRID2_X - 6, GRID_Y + 17, COLOR_LABEL, false);
        g.text(font, Component.literal("→"), GRID3_X - 6, GRID_Y + 17, COLOR_LABEL, false);

        int ly = 74;
        // Legend swatches are 8×8 squares set 2 pixels down to line up with their text; the second
        // entry is 12 pixels lower.
        g.fill(GRID1_X, ly + 2, GRID1_X + 8, ly + 10, 0xFF777777);
        g.text(font, Component.literal(" Quantum Frame (×22)"), GRID1_X + 8, ly, COLOR_FRAME, false);
        ly += 12;
        g.fill(GRID1_X, ly + 2, GRID1_X + 8, ly + 10, 0xFF0055AA);
        g.text(font, Component.literal(" Quantum Conduit (×4)"), GRID1_X + 8, ly, COLOR_CONDUIT, false);

        // Outline around the controller slot in the middle layer
        int cx = GRID2_X + 18, cy = GRID_Y + 18;
        // Four 1-pixel strips trace the border of the centre slot of the middle grid, an 18-pixel
        // square at (88, 32).
        g.fill(cx, cy, cx + 18, cy + 1, COLOR_CTRL);
        g.fill(cx, cy + 17, cx + 18, cy + 18, COLOR_CTRL);
        g.fill(cx, cy, cx + 1, cy + 18, COLOR_CTRL);
        g.fill(cx + 17, cy, cx + 18, cy + 18, COLOR_CTRL);

    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, QuantumStructureRecipe recipe,
                           IRecipeSlotsView slotsView, double mouseX, double mouseY) {
        // Only the area below the grids (y ≥ 70, where the legend is) triggers the structure
        // summary.
        if (mouseY >= GRID_Y + 56) {
            tooltip.add(Component.literal("3×3×3 multiblock structure"));
            tooltip.add(Component.literal("22× Quantum Frame"));
            tooltip.add(Component.literal("4× Quantum Conduit (N/S/E/W sides of middle ring)"));
            tooltip.add(Component.literal("1× Quantum Generator (center, acts as controller)"));
        }
    }
}
