/*
 * Draws the resource generator's container screen: a textured panel, then energy and progress bars
 * built from values the menu reports, and, when slot 0 holds a full DataModel, a preview of what
 * that model generates. The preview adds up the yield and fortune bonuses of upgrades in slots 1
 * to 4 and applies them to each output found through ModelConfig before printing counts and
 * chances. Text positions are fixed pixel offsets, so the label rows, bars and output list rely on
 * each other's spacing.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.OutputEntry;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.UpgradeItem;
import ru.tordaria.predictedresources.menu.ResourceGeneratorMenu;

public class ResourceGeneratorScreen extends AbstractContainerScreen<ResourceGeneratorMenu> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "predictedresources", "textures/gui/resource_generator.png");

    private static final int COLOR_TITLE    = 0xFF404040;
    private static final int COLOR_GRAY     = 0xFF777777;
    private static final int COLOR_DARK     = 0xFF333333;
    private static final int COLOR_DARKER   = 0xFF222222;
    private static final int COLOR_BLUE     = 0xFF0055AA;

    public ResourceGeneratorScreen(ResourceGeneratorMenu menu, Inventory playerInventory, Component title) {
        // The panel is 176 by 228 pixels; the inventory label at y 136 puts the player inventory
        // below the generator section.
        super(menu, playerInventory, title, 176, 228);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 136;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the imageWidth by imageHeight region at the top-left of a 256 by 256 texture
        // sheet onto the panel.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos,
                0, 0, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, COLOR_TITLE, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, COLOR_TITLE, false);

        int stored  = this.menu.getEnergyStored();
        int max     = this.menu.getMaxEnergy();
        int tick    = this.menu.getTickCounter();
        int interval = this.menu.getGenerationInterval();

        int barW = 56;
        int barX = 8;

        // "Model:" label, beside the model slot below the title
        graphics.text(this.font, Component.literal("Model:"), 28, 24, COLOR_GRAY, false);

        // "Output:" label in the title row, right of the title
        graphics.text(this.font, Component.literal("Output:"), 118, 8, COLOR_GRAY, false);

        // Energy label + bar
        graphics.text(this.font, Component.literal("Energy:"), barX, 42, COLOR_GRAY, false);
        graphics.fill(barX, 52, barX + barW, 60, COLOR_DARKER);
        // The bar fills in proportion to stored energy, for example 5000 of 20000 over 56 pixels
        // gives 14; a max of 0 leaves it empty instead of dividing by zero.
        int eFill = max > 0 ? (int)((float) stored / max * barW) : 0;
        // The bar turns red at or below a quarter of capacity, using integer division, so with a
        // max of 10 the threshold is 2.
        int eColor = stored > max / 4 ? 0xFF2299FF : 0xFFCC2200;
        graphics.fill(barX, 52, barX + eFill, 60, eColor);
        graphics.text(this.font, Component.literal(stored + " / " + max), barX, 62, COLOR_BLUE, false);

        // Progress bar
        graphics.text(this.font, Component.literal("Progress:"), barX, 76, COLOR_GRAY, false);
        graphics.fill(barX, 86, barX + barW, 94, COLOR_DARKER);
        // An interval of 0 draws no fill and shows "-" instead of a count.
        if (interval > 0) {
            // For example, tick 10 of interval 40 fills 14 of 56 pixels.
            int gFill = (int)((float) tick / interval * barW);
            graphics.fill(barX, 86, barX + gFill, 94, 0xFF00CC44);
        }
        String tickText = interval > 0
                ? tick + " / " + interval
                : "-";
        graphics.text(this.font, Component.literal(tickText), barX, 96, COLOR_GRAY, false);

        // Upgrades label
        graphics.text(this.font, Component.literal("Upgrades:"), barX, 108, COLOR_GRAY, false);

        // ── Output list (right column, x=70) ──────────────────────────────────
        ItemStack modelStack = this.menu.getSlot(0).getItem();
        // Only a non-empty, full DataModel gets the output preview; any other stack leaves the
        // right column blank.
        if (!modelStack.isEmpty()
                && modelStack.getItem() instanceof DataModel
                && DataModel.isFull(modelStack)) {

            float yieldBonus   = 0f;
            float fortuneBonus = 0f;
            // Bonuses from all upgrades in slots 1 to 4 simply add together.
            for (int i = 1; i <= 4; i++) {
                ItemStack upg = this.menu.getSlot(i).getItem();
                if (!upg.isEmpty() && upg.getItem() instanceof UpgradeItem u) {
                    yieldBonus   += u.getYieldBonus();
                    fortuneBonus += u.getFortuneChance();
                }
            }
            final float yieldMult      = 1f + yieldBonus;
            // The small tolerance keeps float noise from marking a zero yield bonus as boosted.
            final boolean yieldBoosted = yieldMult > 1.001f;
            // Copied into a final local so the lambda below can use it.
            final float totalFortune   = fortuneBonus;

            String oreType = DataModel.getBlockType(modelStack);
            int modelTier  = DataModel.getTier(modelStack);
            // If no config entry matches the model's block type, nothing is drawn here.
            ModelConfig.findByRepresentative(oreType).ifPresent(entry -> {
                int ix = 70;
                // With a tier line the list starts 9 pixels higher, so "Generates:" lands at y 80
                // either way.
                int iy = modelTier >= 1 ? 71 : 80;
                if (modelTier >= 1) {
                    // Tier 1 shows no bonus, tier 2 shows +20% and tier 3 shows +40%; this only
                    // labels the tier and changes no count below.
                    int bonusPct = (modelTier - 1) * 20;
                    String tierLabel = "Tier " + modelTier + (bonusPct > 0 ? " (+" + bonusPct + "%)" : "");
                    graphics.text(this.font, Component.literal(tierLabel), ix, iy, 0xFFFFAA00, false);
                    iy += 9;
                }
                graphics.text(this.font, Component.literal("Generates:"), ix, iy, COLOR_DARK, false);
                iy += 10;
                for (OutputEntry out : entry.outputs()) {
                    // Rows stop before y 128 so the list does not overlap the inventory label at y
                    // 136.
                    if (iy >= 128) break;

                    // Counts are rounded and kept at 1 or more: a count of 3 with a 1.5 multiplier
                    // gives 4.5, which rounds to 5 and prints "5x(3)".
                    int effCount = Math.max(1, Math.round(out.count() * yieldMult));
                    String countPart  = yieldBoosted
                            ? effCount + "x(" + out.count() + ")"
                            : effCount + "x";
                    int countColor    = yieldBoosted ? 0xFFDDAA00 : COLOR_DARKER;

                    String chancePart = "";
                    int chanceColor   = COLOR_DARKER;
                    if (!out.isGuaranteed()) {
                        float base = out.effectiveChance();
                        // Fortune is added to the base chance and capped at 100%, so a base of 0.3
                        // with 0.1 fortune prints [30%→40%].
                        float eff  = Math.min(1.0f, base + totalFortune);
                        int basePct = Math.round(base * 100f);
                        int effPct  = Math.round(eff  * 100f);
                        if (totalFortune > 0.001f) {
                            // Locale.ROOT keeps the percentage digits the same whatever the
                            // client's locale.
                            chancePart = String.format(Locale.ROOT, " [%d%%→%d%%]", basePct, effPct);
                            chanceColor = 0xFFCC88FF;
                        } else {
                            chancePart = String.format(Locale.ROOT, " [%d%%]", basePct);
                            chanceColor = 0xFF999999;
                        }
                    }

                    graphics.text(this.font,
                            Component.literal("  " + countPart + " " + formatId(out.item())),
                            ix, iy, countColor, false);
                    if (!chancePart.isEmpty()) {
                        // Measures the same prefix string that was just drawn, so the chance text
                        // starts right where the item text ends.
                        int nameWidth = this.font.width("  " + countPart + " " + formatId(out.item()));
                        graphics.text(this.font, Component.literal(chancePart), ix + nameWidth, iy, chanceColor, false);
                    }
                    iy += 9;
                }
                iy += 3;
                int effEnergy   = this.menu.getEffectiveEnergyPerTick();
                int effInterval = this.menu.getGenerationInterval();
                // When the menu reports 0 for energy or interval, the configured defaults for this
                // model are shown instead.
                int displayEnergy   = effEnergy   > 0 ? effEnergy   : entry.energyPerTick();
                int displayInterval = effInterval > 0 ? effInterval : entry.generationInterval();
                graphics.text(this.font, Component.literal(displayEnergy + " FE/t"), ix, iy, COLOR_BLUE, false);
                iy += 9;
                graphics.text(this.font, Component.literal("Each " + displayInterval + " ticks"), ix, iy, COLOR_BLUE, false);
            });
        }
    }

    /**
     * Drops any namespace before the first colon and turns underscores into spaces, so
     * "minecraft:iron_ore" becomes "iron ore".
     */
    private static String formatId(String id) {
        int colon = id.indexOf(':');
        String name = colon >= 0 ? id.substring(colon + 1) : id;
        return name.replace('_', ' ');
    }
}
