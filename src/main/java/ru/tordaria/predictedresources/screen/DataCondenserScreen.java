/*
 * Draws the condenser's container screen in two passes each frame. The background pass paints
 * static shapes at absolute positions offset by leftPos/topPos: the panel, its border, the
 * separator, the slot frames, the arrow and the empty energy bar. The label pass uses coordinates
 * relative to the panel's top-left corner. It reads energy, progress and status from the menu to
 * draw the bar fills, the stored-energy text and a coloured status line. The bar numbers in both
 * passes (158/16/40/8) describe the same rectangle and must change together.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import ru.tordaria.predictedresources.block.DataCondenserBlockEntity;
import ru.tordaria.predictedresources.menu.DataCondenserMenu;

public class DataCondenserScreen extends AbstractContainerScreen<DataCondenserMenu> {

    /**
     * ARGB ints whose alpha byte is FF, so fills and text are drawn opaque.
     */
    private static final int COLOR_TITLE  = 0xFF404040;
    private static final int COLOR_GRAY   = 0xFF777777;
    private static final int COLOR_DARK   = 0xFF333333;
    private static final int COLOR_GREEN  = 0xFF00CC44;

    private static final int COLOR_RED    = 0xFFCC2200;
    private static final int COLOR_GOLD   = 0xFFFFAA00;
    private static final int COLOR_BLUE   = 0xFF0055AA;
    private static final int COLOR_TEAL   = 0xFF009966;

    public DataCondenserScreen(DataCondenserMenu menu, Inventory playerInventory, Component title) {
        // The 176×168 image size sets imageWidth/imageHeight for the border fills. inventoryLabelY
        // also places the separator line, drawn three pixels above it at y+71.
        super(menu, playerInventory, title, 176, 168);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 74;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The parent's background is drawn first, and every fill below paints over it.
        super.extractBackground(g, mouseX, mouseY, partialTick);

        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // A full grey panel, then four one-pixel strips along the top, bottom, left and right
        // edges form the dark border.
        g.fill(x, y, x+w, y+h, 0xFFC6C6C6);
        g.fill(x,     y,     x+w, y+1,   0xFF555555);
        g.fill(x,     y+h-1, x+w, y+h,   0xFF555555);
        g.fill(x,     y,     x+1, y+h,   0xFF555555);
        g.fill(x+w-1, y,     x+w, y+h,   0xFF555555);
        // The separator follows inventoryLabelY, so moving the inventory label moves this line
        // with it.
        g.fill(x+7, y+inventoryLabelY-3, x+w-7, y+inventoryLabelY-2, 0xFF888888);

        // Input slots (5 × 18px)
        for (int i = 0; i < DataCondenserBlockEntity.INPUT_SLOTS; i++) {
            // Slots start at x+7 and sit 18px apart, so each 18px frame touches the next. With
            // five slots the row ends at x+97, just left of the arrow shaft at x+99.
            drawSlotBg(g, x+7+i*18, y+35);
        }

        // Arrow
        g.fill(x+99, y+40, x+113, y+41, 0xFF555555);
        // The arrow head is a 6×7 block that overlaps the last pixels of the one-pixel-high shaft.
        g.fill(x+108, y+37, x+114, y+44, 0xFF555555);

        // Output slot
        drawOutputSlotBg(g, x+115, y+35);

        // Energy bar background
        int eBarX = x+158, eBarY = y+16, eBarH = 40, eBarW = 8;
        // Only the dark trough is drawn here. The coloured fill is drawn later in the label pass,
        // on top of it.
        g.fill(eBarX, eBarY, eBarX+eBarW, eBarY+eBarH, COLOR_DARK);
    }

    /**
     * An 18×18 dark square with a 16×16 light square inset by one pixel, which leaves a one-pixel
     * frame.
     */
    private static void drawSlotBg(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x+18, y+18, 0xFF373737);
        g.fill(x+1, y+1, x+17, y+17, 0xFFB8B8B8);
    }

    private static void drawOutputSlotBg(GuiGraphicsExtractor g, int x, int y) {
        // Slightly different color for output slot to distinguish it
        g.fill(x, y, x+18, y+18, 0xFF007744);
        // Same inset as drawSlotBg; only the outer frame colour differs.
        g.fill(x+1, y+1, x+17, y+17, 0xFFB8B8B8);
    }

    /**
     * Runs after the background, so every fill here lands on top of the panel shapes.
     */
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        // Header above input slots
        g.text(font, Component.literal("Input models (same type, ≥2)"), 8, 25, COLOR_GRAY, false);

        // "Out" label above output slot
        g.text(font, Component.literal("Out"), 117, 25, COLOR_TEAL, false);

        // Energy bar
        int stored = menu.getEnergyStored();
        int max = menu.getMaxEnergy();
        int eBarX = 158, eBarY = 16, eBarH = 40, eBarW = 8;
        // The guard avoids dividing by zero when the menu reports no capacity. In that case only
        // the trough and the number show.
        if (max > 0) {
            // The fill grows upward from the bar's bottom. For example, stored 25,000 of max
            // 100,000 gives 0.25 × 40 = 10px, and that is red because 25,000 <= 100,000 / 4.
            int fill = (int)((float)stored / max * eBarH);
            boolean lowE = stored <= max / 4;
            g.fill(eBarX, eBarY + eBarH - fill, eBarX + eBarW, eBarY + eBarH,
                lowE ? COLOR_RED : 0xFF2299FF);
        }

        // Formatted energy text (shorter)
        g.text(font, Component.literal(fmtNum(stored)),
            eBarX - 4, eBarY + eBarH + 2, COLOR_BLUE, false);

        // Progress / status
        boolean processing = menu.isProcessing();
        int prog = menu.getProgress();
        // The progress trough is 140×6 at y 57, and the status text sits eight pixels below it.
        int pbX = 8, pbY = 57, pbW = 140;

        g.fill(pbX, pbY, pbX+pbW, pbY+6, COLOR_DARK);
        if (processing) {
            // Multiplying before dividing keeps integer precision: prog 50 with MAX_PROGRESS 200
            // gives 7000 / 200 = 35px. MAX_PROGRESS must be nonzero.
            g.fill(pbX, pbY, pbX+prog*pbW/DataCondenserBlockEntity.MAX_PROGRESS, pbY+6, COLOR_TEAL);
        }

        String status;
        int statusColor;
        if (processing) {
            // For example, prog 50 of 200 gives 25, shown as "Condensing... 25%".
            int pct = prog * 100 / DataCondenserBlockEntity.MAX_PROGRESS;
            status = "Condensing... " + pct + "%";
            statusColor = COLOR_TEAL;
        } else {
            // Any status code not listed, including a ready state, falls to "Ready".
            status = switch (menu.getStatusCode()) {
                case DataCondenserBlockEntity.STATUS_NEED_MORE     -> "Need at least 2 trained models";
                case DataCondenserBlockEntity.STATUS_TYPE_MISMATCH -> "All models must be the same type";
                case DataCondenserBlockEntity.STATUS_NOT_TRAINED   -> "All models must be trained (tier 1+)";
                case DataCondenserBlockEntity.STATUS_OUTPUT_FULL   -> "Remove output first";
                default -> "Ready";
            };
            // This switch repeats the cases of the text switch. A new status code needs an entry
            // in both, or it shows "Ready" in green.
            statusColor = switch (menu.getStatusCode()) {
                case DataCondenserBlockEntity.STATUS_NEED_MORE,
                     DataCondenserBlockEntity.STATUS_TYPE_MISMATCH,
                     DataCondenserBlockEntity.STATUS_NOT_TRAINED -> COLOR_RED;
                case DataCondenserBlockEntity.STATUS_OUTPUT_FULL -> COLOR_GOLD;
                default      -> COLOR_GREEN;
            };
        }
        g.text(font, Component.literal(status), pbX, pbY+8, statusColor, false);
    }

    private static String fmtNum(int n) {
        // Locale.ROOT forces a '.' decimal separator. For example, 1,500,000 gives "1.5M", 12,345
        // gives "12.3k", and 999 is shown as is. Negative values never reach the suffix branches.
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000f);
        if (n >= 1_000)     return String.format(Locale.ROOT, "%.1fk", n / 1_000f);
        return String.valueOf(n);
    }
}
