/*
 * Client-side container screen for the model imprinter. It paints its panel from flat color fills
 * instead of a texture, then draws text and two bars from values the menu exposes. The background
 * pass draws the frame, an inventory separator and five slot outlines. Each frame, the label pass
 * reads energy, progress, effective ticks and a status code from the menu and turns them into an
 * energy gauge, a progress bar and one status line. Both passes use the label positions set in the
 * constructor, and a small number formatter keeps the energy readout short.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import ru.tordaria.predictedresources.block.ModelImprinterBlockEntity;
import ru.tordaria.predictedresources.menu.ModelImprinterMenu;

public class ModelImprinterScreen extends AbstractContainerScreen<ModelImprinterMenu> {

    /**
     * Colors are packed ARGB, with the top byte set to full opacity.
     */
    private static final int COLOR_TITLE   = 0xFF404040;
    private static final int COLOR_GRAY    = 0xFF777777;
    private static final int COLOR_DARK    = 0xFF333333;
    private static final int COLOR_GREEN   = 0xFF00CC44;
    private static final int COLOR_RED     = 0xFFCC2200;
    private static final int COLOR_GOLD    = 0xFFFFAA00;
    private static final int COLOR_BLUE    = 0xFF0055AA;
    private static final int COLOR_PURPLE  = 0xFF9900CC;

    public ModelImprinterScreen(ModelImprinterMenu menu, Inventory playerInventory, Component title) {
        // 200 by 178 is the panel size in pixels; the superclass centers the panel from it and
        // sets leftPos and topPos.
        super(menu, playerInventory, title, 200, 178);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        // inventoryLabelY also positions the separator line drawn in extractBackground, so moving
        // this label moves the line with it.
        this.inventoryLabelY = 82;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass pass runs first so the fills below are drawn over whatever it renders.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // Main body with a one-pixel border
        graphics.fill(x, y, x + w, y + h, 0xFFC6C6C6);
        // Four one-pixel strips along the top, bottom, left and right edges overwrite the outer
        // ring of the body fill to form the border.
        graphics.fill(x,         y,         x + w,     y + 1,    0xFF555555);
        graphics.fill(x,         y + h - 1, x + w,     y + h,    0xFF555555);
        graphics.fill(x,         y,         x + 1,     y + h,    0xFF555555);
        graphics.fill(x + w - 1, y,         x + w,     y + h,    0xFF555555);

        // Player inventory separator (just above the inventory label)
        graphics.fill(x + 7, y + inventoryLabelY - 3, x + w - 7, y + inventoryLabelY - 2, 0xFF888888);

        // ── Slot backgrounds ───────────────────────────────────────────────────
        drawSlotBg(graphics, x + 25,  y + 35, false); // model slot
        drawSlotBg(graphics, x + 79,  y + 35, false); // wafer slot
        drawSlotBg(graphics, x + 133, y + 35, true);  // template slot (highlighted, persistent)

        // Output slots
        drawSlotBg(graphics, x + 167, y + 25, false);
        drawSlotBg(graphics, x + 167, y + 43, false);
    }

    /**
     * Fills an 18x18 square in the frame color, then a 16x16 light square inset by one pixel,
     * leaving a one-pixel frame; highlight only switches the frame to purple.
     */
    private static void drawSlotBg(GuiGraphicsExtractor g, int sx, int sy, boolean highlight) {
        g.fill(sx,     sy,     sx + 18, sy + 18, highlight ? 0xFF660099 : 0xFF373737);
        g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFFB8B8B8);
    }

    /**
     * Coordinates here are relative to the panel's top-left corner, whereas the background pass
     * adds leftPos and topPos itself.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        graphics.text(this.font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        // ── Slot labels ────────────────────────────────────────────────────────
        graphics.text(this.font, Component.literal("Model"),    26, 25, COLOR_GRAY, false);
        graphics.text(this.font, Component.literal("Wafer"),    80, 25, COLOR_GRAY, false);
        graphics.text(this.font, Component.literal("Template"), 130, 25, COLOR_PURPLE, false);

        // The two left-pointing arrows sit in the gaps between the model and wafer slots and
        // between the wafer and template slots.
        graphics.text(this.font, Component.literal("←"), 52,  41, COLOR_DARK, false);
        graphics.text(this.font, Component.literal("←"), 106, 41, COLOR_DARK, false);
        graphics.text(this.font, Component.literal("(stays)"), 130, 56, COLOR_PURPLE, false);

        // ── Energy bar ─────────────────────────────────────────────────────────
        int stored = menu.getEnergyStored();
        int max    = menu.getMaxEnergy();
        // The gauge is 8 pixels wide and 48 tall, placed at the right edge of the panel.
        int eBarX = 180, eBarY = 14, eBarH = 48, eBarW = 8;
        graphics.fill(eBarX, eBarY, eBarX + eBarW, eBarY + eBarH, COLOR_DARK);
        // When max is zero the fill is skipped to avoid dividing by it, and only the dark track
        // shows.
        if (max > 0) {
            // Float division keeps the fraction, which is then scaled to 48 pixels and truncated:
            // 5,000 of 20,000 gives 12 pixels, filled upward from the bottom. That value is
            // exactly a quarter, so the strict comparison below colors it red.
            int fill = (int)((float) stored / max * eBarH);
            graphics.fill(eBarX, eBarY + eBarH - fill, eBarX + eBarW, eBarY + eBarH,
                stored > max/4 ? 0xFF2299FF : COLOR_RED);
        }
        // The stored amount is printed just below the gauge, starting 4 pixels left of it.
        graphics.text(this.font, Component.literal(fmtNum(stored)),
            eBarX - 4, eBarY + eBarH + 2, COLOR_BLUE, false);

        // ── Progress bar ───────────────────────────────────────────────────────
        boolean processing = menu.isProcessing();
        int prog  = menu.getProgress();
        int maxP  = menu.getEffectiveTicks();
        int pbX = 8, pbY = 64, pbW = 154;
        graphics.fill(pbX, pbY, pbX + pbW, pbY + 6, COLOR_DARK);
        // Width is computed with integer math, multiplying first: 50 of 200 ticks gives 50*154/200
        // = 38 pixels. Dividing first would turn every partial value into zero.
        if (processing && maxP > 0)
            graphics.fill(pbX, pbY, pbX + (prog * pbW / maxP), pbY + 6, COLOR_PURPLE);

        String status;
        int statusColor;
        if (processing) {
            // The same multiply-first order gives 50*100/200 = 25 percent; a zero tick count shows
            // 0 instead of dividing.
            int pct = maxP > 0 ? (prog * 100 / maxP) : 0;
            status      = "Imprinting... " + pct + "%";
            statusColor = COLOR_PURPLE;
        } else {
            // The status code is mapped twice, once to text and once to a color. Any code not
            // listed falls through to "Ready" in green.
            status = switch (menu.getStatusCode()) {
                case ModelImprinterBlockEntity.STATUS_NO_MODEL        -> "Insert a blank Data Model";
                case ModelImprinterBlockEntity.STATUS_NO_TEMPLATE     -> "Insert an imprinted Template";
                case ModelImprinterBlockEntity.STATUS_NO_WAFER        -> "Insert a Data Wafer";
                case ModelImprinterBlockEntity.STATUS_TYPE_MISMATCH   -> "Model type doesn't match template";
                case ModelImprinterBlockEntity.STATUS_ALREADY_MATCHES -> "Model already matches template";
                default -> "Ready";
            };
            statusColor = switch (menu.getStatusCode()) {
                case ModelImprinterBlockEntity.STATUS_TYPE_MISMATCH,
                     ModelImprinterBlockEntity.STATUS_ALREADY_MATCHES -> COLOR_GOLD;
                case ModelImprinterBlockEntity.STATUS_NO_MODEL,
                     ModelImprinterBlockEntity.STATUS_NO_TEMPLATE,
                     ModelImprinterBlockEntity.STATUS_NO_WAFER -> COLOR_RED;
                default   -> COLOR_GREEN;
            };
        }
        graphics.text(this.font, Component.literal(status),
            pbX, pbY + 8, statusColor, false);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────
    private static String fmtNum(int n) {
        // Locale.ROOT keeps the decimal separator a dot whatever the player's locale. 1,500 gives
        // "1.5k", 2,500,000 gives "2.5M", and values under 1,000 print as plain integers.
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000f);
        if (n >= 1_000)     return String.format(Locale.ROOT, "%.1fk", n / 1_000f);
        return String.valueOf(n);
    }
}
