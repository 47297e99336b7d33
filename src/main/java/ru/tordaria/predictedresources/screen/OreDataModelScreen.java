/*
 * Client-side screen for an ore data model held in the menu. It draws a fixed texture as the
 * background and then describes the model in text. The label pass reads the model's block type,
 * progress and tier through DataModel and looks up a config entry by that block type. It shows
 * either a prompt, a collection progress bar or a tier bar, followed by the entry's outputs,
 * energy and interval when an entry exists. A running y coordinate advances after each line so the
 * sections stack downward from the text start.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.config.OutputEntry;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.menu.OreDataModelMenu;

public class OreDataModelScreen extends AbstractContainerScreen<OreDataModelMenu> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "predictedresources", "textures/gui/ore_data_model.png");

    // Colors
    private static final int COLOR_TITLE  = 0xFF404040;
    private static final int COLOR_GRAY   = 0xFF555555;
    private static final int COLOR_DARK   = 0xFF333333;
    private static final int COLOR_DARKER = 0xFF222222;
    private static final int COLOR_YELLOW = 0xFFFFAA00;
    private static final int COLOR_GREEN  = 0xFF00AA00;
    private static final int COLOR_BLUE   = 0xFF0055AA;

    public OreDataModelScreen(OreDataModelMenu menu, Inventory playerInventory, Component title) {
        // 176 by 216 is the panel size, and it matches the region copied from the texture below.
        super(menu, playerInventory, title, 176, 216);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 92;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the panel-sized region from the texture's top-left corner; the texture size is
        // given as 256x256 so each texel maps to one pixel.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
            leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // ── Titles ────────────────────────────────────────────────────────────
        graphics.text(this.font, this.title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        graphics.text(this.font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        // ── Model data ────────────────────────────────────────────────────────
        String oreType    = DataModel.getBlockType(menu.getModelItem());
        int    progress   = DataModel.getProgress(menu.getModelItem());

        // The config lookup is skipped for an empty type, which is how a model with no recorded
        // block is detected.
        Optional<ModelEntry> entryOpt = oreType.isEmpty()
            ? Optional.empty()
            : ModelConfig.findByRepresentative(oreType);

        int tx = 32, ty = 18; // text area start coords

        // With no block type nothing else can be shown, so only the placement prompt is drawn and
        // the method returns early.
        if (oreType.isEmpty()) {
            graphics.text(this.font, Component.translatable("gui.predictedresources.place_block"),
                tx, ty, COLOR_GRAY, false);
            return;
        }

        // Without a matching config entry, the required count falls back to 64 and the outputs
        // section further down is omitted.
        int required      = entryOpt.map(ModelEntry::requiredCount).orElse(64);
        boolean full      = progress >= required;
        int tier          = DataModel.getTier(menu.getModelItem());
        int barW          = 44;

        // The tier view needs both a full count and a tier of at least 1; a full model with tier 0
        // still shows the fraction bar.
        if (full && tier >= 1) {
            // ── Full model with a tier: show tier + tier progress bar ─────────
            int bonusPct = (tier - 1) * 20;
            String tierStr = "✔ Tier " + tier + (bonusPct > 0 ? " (+" + bonusPct + "%)" : "");
            graphics.text(this.font, Component.literal(tierStr), tx, ty, COLOR_YELLOW, false);
            ty += 10;

            int tierProg  = DataModel.getTierProgress(menu.getModelItem());
            int threshold = DataModel.tierUpThreshold(required, tier);
            // The bar measures progress toward the next tier against a threshold derived from the
            // required count and current tier. A zero threshold leaves the bar empty instead of
            // dividing by zero.
            int filled    = threshold > 0 ? (int)((float) tierProg / threshold * barW) : 0;

            graphics.fill(tx, ty, tx + barW, ty + 4, COLOR_GRAY);
            graphics.fill(tx, ty, tx + filled, ty + 4, COLOR_YELLOW);
        } else {
            // ── Otherwise: show progress fraction bar ─────────────────────────
            String progressStr = progress + " / " + required;
            graphics.text(this.font, Component.literal(progressStr), tx, ty, COLOR_YELLOW, false);
            ty += 10;

            // Float division, then truncation to the 44-pixel bar: 16 of 64 gives 11 pixels.
            int filled = required > 0 ? (int)((float) progress / required * barW) : 0;
            graphics.fill(tx, ty, tx + barW, ty + 4, COLOR_GRAY);
            graphics.fill(tx, ty, tx + filled, ty + 4, COLOR_YELLOW);
        }
        // Four pixels of bar plus four of spacing separate the bar from the next section.
        ty += 8;

        // ── Entry info (outputs, energy, interval) ────────────────────────────
        if (entryOpt.isPresent()) {
            ModelEntry entry = entryOpt.get();

            // Outputs label
            graphics.text(this.font, Component.translatable("gui.predictedresources.outputs"),
                tx, ty, COLOR_DARK, false);
            ty += 10;

            // List all outputs
            for (OutputEntry out : entry.outputs()) {
                String line;
                int color;
                // Guaranteed outputs show only count and name in a dark color; chance outputs
                // append a rounded percentage in lighter gray.
                if (out.isGuaranteed()) {
                    line  = "• " + out.count() + "x " + formatId(out.item());
                    color = COLOR_DARKER;
                } else {
                    // Math.round rounds halves up, so an effective chance of 0.125 shows as 13%.
                    int pct = Math.round(out.effectiveChance() * 100.0F);
                    line  = "• " + out.count() + "x " + formatId(out.item()) + " (" + pct + "%)";
                    color = 0xFF888888;
                }
                graphics.text(this.font, Component.literal(line), tx, ty, color, false);
                // Each output line advances 9 pixels, so a longer output list pushes the energy
                // and interval lines further down.
                ty += 9;
            }
            ty += 2;

            // Energy and interval
            graphics.text(this.font,
                Component.translatable("gui.predictedresources.energy", entry.energyPerTick()),
                tx, ty, COLOR_BLUE, false);
            ty += 9;
            graphics.text(this.font,
                Component.translatable("gui.predictedresources.interval", entry.generationInterval()),
                tx, ty, COLOR_BLUE, false);
        }
    }

    /**
     * Drops everything up to the first colon and turns underscores into spaces, so
     * "minecraft:iron_ore" becomes "iron ore". An id with no colon is returned unchanged,
     * underscores included.
     */
    private String formatId(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1).replace('_', ' ') : id;
    }
}
