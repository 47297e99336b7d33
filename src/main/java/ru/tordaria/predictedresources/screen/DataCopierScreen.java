/*
 * Draws the copier's container screen. Static frames are painted in the background pass, and
 * everything that changes is painted in the label pass. Unlike the condenser screen, the energy
 * trough is drawn in the label pass, and the progress bar scales by a tick count read from the
 * menu rather than a constant. That is why every division by it is guarded against zero. The
 * status line shows an imprint percentage while processing; otherwise it shows a message picked by
 * the menu's status code.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import ru.tordaria.predictedresources.block.DataCopierBlockEntity;
import ru.tordaria.predictedresources.menu.DataCopierMenu;

/**
 * GUI for the Data Copier.
 *
 * Layout (200×178):
 *  Row (y+35): [Model slot]  →  [Wafer slot]  →  [Template slot]
 *  Progress bar + FE bar
 *  Status line
 */
public class DataCopierScreen extends AbstractContainerScreen<DataCopierMenu> {

    /**
     * ARGB ints whose alpha byte is FF, so every shape and string is opaque.
     */
    private static final int COLOR_TITLE = 0xFF404040;
    private static final int COLOR_GRAY  = 0xFF777777;
    private static final int COLOR_DARK  = 0xFF333333;
    private static final int COLOR_GREEN = 0xFF00CC44;

    private static final int COLOR_RED   = 0xFFCC2200;
    private static final int COLOR_GOLD  = 0xFFFFAA00;
    private static final int COLOR_BLUE  = 0xFF0055AA;

    public DataCopierScreen(DataCopierMenu menu, Inventory playerInventory, Component title) {
        // 200×178 panel. The inventory label at y 82 puts the separator line at y+79 in the
        // background pass.
        super(menu, playerInventory, title, 200, 178);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 82;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The parent background goes down first, and the panel fills cover it.
        super.extractBackground(g, mouseX, mouseY, partialTick);

        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // Main panel
        g.fill(x, y, x+w, y+h, 0xFFC6C6C6);
        // Four one-pixel strips along the panel's edges form the dark border over the grey fill.
        g.fill(x,     y,     x+w, y+1,   0xFF555555);
        g.fill(x,     y+h-1, x+w, y+h,   0xFF555555);
        g.fill(x,     y,     x+1, y+h,   0xFF555555);
        g.fill(x+w-1, y,     x+w, y+h,   0xFF555555);
        g.fill(x+7, y+inventoryLabelY-3, x+w-7, y+inventoryLabelY-2, 0xFF888888);

        // Three slots in row y+35: model(x+25), wafer(x+79), template(x+133)
        drawSlotBg(g, x+25,  y+35);   // model input
        drawSlotBg(g, x+79,  y+35);   // wafer input
        drawSlotBg(g, x+133, y+35);   // template input

        // Two stacked slots on the right
        drawSlotBg(g, x+167, y+25);
        // Both right-hand frames are 18px apart in y, so they touch, and they end at x+185, just
        // left of the energy bar at 188.
        drawSlotBg(g, x+167, y+43);
    }

    /**
     * An 18×18 dark square with a light 16×16 inset, which leaves a one-pixel frame.
     */
    private static void drawSlotBg(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x+18, y+18, 0xFF373737);
        g.fill(x+1, y+1, x+17, y+17, 0xFFB8B8B8);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        // Slot headers
        g.text(font, Component.literal("Model"),    26, 25, COLOR_GRAY, false);
        // Headers at y 25 sit ten pixels above the slot row at y 35, and the arrows at x 52 and
        // 106 fall in the 36px gaps between slots.
        g.text(font, Component.literal("Wafer"),    80, 25, COLOR_GRAY, false);
        g.text(font, Component.literal("Template"), 130, 25, COLOR_GRAY, false);

        // Arrows (text symbols)
        g.text(font, Component.literal("→"), 52,  41, COLOR_DARK, false);
        g.text(font, Component.literal("→"), 106, 41, COLOR_DARK, false);

        // Energy bar
        int stored = menu.getEnergyStored();
        int max = menu.getMaxEnergy();
        // Label-pass coordinates are relative to the panel, so this 8×48 bar at x 188 matches the
        // background pass's x+188.
        int eBarX = 188, eBarY = 14, eBarH = 48, eBarW = 8;
        g.fill(eBarX, eBarY, eBarX+eBarW, eBarY+eBarH, COLOR_DARK);
        if (max > 0) {
            // Bottom-up fill. For example, stored 30,000 of max 120,000 gives 0.25 × 48 = 12px,
            // drawn red because it is at or below a quarter of max.
            int fill = (int)((float)stored / max * eBarH);
            boolean lowE = stored <= max / 4;
            g.fill(eBarX, eBarY + eBarH - fill, eBarX + eBarW, eBarY + eBarH,
                lowE ? COLOR_RED : 0xFF2299FF);
        }
        // Drawn twelve pixels left of the bar, starting at x 176, so longer strings such as
        // "120.0k" extend under the bar area.
        g.text(font, Component.literal(fmtNum(stored)),
            eBarX - 12, eBarY + eBarH + 2, COLOR_BLUE, false);

        // Progress bar
        boolean proc = menu.isProcessing();
        int prog = menu.getProgress();
        // The total tick count is read from the menu, not a constant, so it can be zero and both
        // uses below guard it.
        int maxP = menu.getEffectiveTicks();
        int pbX = 8, pbY = 64, pbW = 154;
        g.fill(pbX, pbY, pbX+pbW, pbY+6, COLOR_DARK);
        if (proc && maxP > 0)
            g.fill(pbX, pbY, pbX + prog * pbW / maxP, pbY+6, 0xFF2299FF);

        String status;
        int statusColor;
        if (proc) {
            // The percentage falls back to 0 if the tick total is zero, so the text never divides
            // by zero.
            int pct = maxP > 0 ? prog * 100 / maxP : 0;
            status = "Imprinting... " + pct + "%";
            statusColor = COLOR_BLUE;
        } else {
            // Any unlisted code, including a ready state, reads "Ready".
            status = switch (menu.getStatusCode()) {
                case DataCopierBlockEntity.STATUS_NO_MODEL      -> "Insert a trained Data Model";
                case DataCopierBlockEntity.STATUS_NO_TEMPLATE   -> "Insert a blank Model Template";
                case DataCopierBlockEntity.STATUS_NO_WAFER      -> "Insert a Data Wafer";
                case DataCopierBlockEntity.STATUS_TEMPLATE_FULL -> "Template already has data";
                default -> "Ready";
            };
            // These cases must match the text switch, otherwise a new code shows "Ready" in green.
            statusColor = switch (menu.getStatusCode()) {
                case DataCopierBlockEntity.STATUS_NO_MODEL,
                     DataCopierBlockEntity.STATUS_NO_TEMPLATE,
                     DataCopierBlockEntity.STATUS_NO_WAFER -> COLOR_RED;
                case DataCopierBlockEntity.STATUS_TEMPLATE_FULL -> COLOR_GOLD;
                default      -> COLOR_GREEN;
            };
        }
        g.text(font, Component.literal(status), pbX, pbY+8, statusColor, false);
    }

    private static String fmtNum(int n) {
        // For example, 2,500,000 gives "2.5M" and 4,200 gives "4.2k". Locale.ROOT keeps the '.'
        // separator on every client locale.
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000f);
        if (n >= 1_000)     return String.format(Locale.ROOT, "%.1fk", n / 1_000f);
        return String.valueOf(n);
    }
}
