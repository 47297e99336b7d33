/*
 * Client-side screen for the quantum generator. It paints a wide panel from flat color fills and
 * draws labels, a status line, a generation progress bar and an energy gauge over it. The
 * background pass uses two vertical dividers to split the top area into model, upgrade and output
 * columns, and draws the slot frames for each. Each frame, the label pass reads the formed and
 * active flags, a tick counter, a cached period and energy values from the menu. The progress bar
 * fill and its percentage appear only while the generator is active with a positive period.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import ru.tordaria.predictedresources.menu.QuantumGeneratorMenu;

public class QuantumGeneratorScreen extends AbstractContainerScreen<QuantumGeneratorMenu> {

    private static final int COLOR_TITLE = 0xFF404040;
    private static final int COLOR_GRAY  = 0xFF777777;
    private static final int COLOR_DARK  = 0xFF333333;
    private static final int COLOR_GREEN = 0xFF00CC44;
    private static final int COLOR_RED   = 0xFFCC2200;
    private static final int COLOR_GOLD  = 0xFFFFAA00;
    private static final int COLOR_BLUE  = 0xFF0055AA;
    private static final int COLOR_CYAN  = 0xFF00AACC;

    public QuantumGeneratorScreen(QuantumGeneratorMenu menu, Inventory playerInventory, Component title) {
        // 240 by 196 is the panel size, wide enough for three slot columns plus the energy gauge
        // at x 222.
        super(menu, playerInventory, title, 240, 196);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        // The separator line in extractBackground is placed relative to this label, so the two
        // move together.
        this.inventoryLabelY = 104;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        graphics.fill(x,         y,         x + w,     y + h,     0xFFC6C6C6);
        graphics.fill(x,         y,         x + w,     y + 1,     0xFF555555);
        graphics.fill(x,         y + h - 1, x + w,     y + h,     0xFF555555);
        graphics.fill(x,         y,         x + 1,     y + h,     0xFF555555);
        graphics.fill(x + w - 1, y,         x + w,     y + h,     0xFF555555);
        graphics.fill(x + 7, y + inventoryLabelY - 3, x + w - 7, y + inventoryLabelY - 2, 0xFF888888);
        // One-pixel vertical dividers from y 20 to 62 separate the model column from the upgrades,
        // and the upgrades from the outputs.
        graphics.fill(x + 67,  y + 20, x + 68,  y + 62, 0xFF888888);
        graphics.fill(x + 135, y + 20, x + 136, y + 62, 0xFF888888);

        // Model slots: three on the top row, two below
        drawSlotBg(graphics, x + 8,  y + 25);
        drawSlotBg(graphics, x + 26, y + 25);
        drawSlotBg(graphics, x + 44, y + 25);
        drawSlotBg(graphics, x + 8,  y + 43);
        drawSlotBg(graphics, x + 26, y + 43);
        // 3x2 upgrade slots
        for (int col = 0; col < 3; col++) {
            drawSlotBg(graphics, x + 80 + col * 18, y + 25);
        }
        for (int col = 0; col < 3; col++) {
            drawSlotBg(graphics, x + 80 + col * 18, y + 43);
        }
        // 3x3 output slots
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                drawSlotBg(graphics, x + 148 + col * 18, y + 16 + row * 18);
    }

    /**
     * Draws an 18x18 dark frame, then a 16x16 light square inset by one pixel.
     */
    private static void drawSlotBg(GuiGraphicsExtractor g, int sx, int sy) {
        g.fill(sx,     sy,     sx + 18, sy + 18, 0xFF373737);
        g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFFB8B8B8);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        graphics.text(this.font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        graphics.text(this.font, Component.literal("Models"),   9,  16, COLOR_GRAY, false);
        graphics.text(this.font, Component.literal("Upgrades"), 80, 16, COLOR_GRAY, false);
        graphics.text(this.font, Component.literal("Output"),  148,  7, COLOR_GRAY, false);

        // Status
        boolean formed = menu.isFormed();
        boolean active = menu.isActive();
        // There are three states: formed and active shows green, formed but inactive reports no
        // energy in yellow, and unformed shows red whatever the active flag says.
        Component statusComp = formed
            ? (active
                ? Component.literal("■ Active").withStyle(ChatFormatting.GREEN)
                : Component.literal("■ Formed (no energy)").withStyle(ChatFormatting.YELLOW))
            : Component.literal("✗ Structure incomplete").withStyle(ChatFormatting.RED);
        graphics.text(this.font, statusComp, 8, 70, 0xFFFFFFFF, false);
        // The structure hint at y 80 appears only while the structure is incomplete, between the
        // status line and the progress bar at y 88.
        if (!formed) {
            graphics.text(this.font,
                Component.literal("Need 3×3×3: Frame + Conduit sides"),
                8, 80, COLOR_GRAY, false);
        }

        int ticker = menu.getGenTicker();
        int period = menu.getCachedPeriod();
        int pbX = 8, pbY = 88, pbW = 204;
        graphics.fill(pbX, pbY, pbX + pbW, pbY + 6, COLOR_DARK);
        // A zero period would divide by zero, and an inactive generator shows only the dark track.
        if (active && period > 0) {
            // Multiply first, then divide: ticker 30 of period 120 gives 30*204/120 = 51 pixels
            // and, below, 25 percent.
            int fill = (ticker * pbW) / period;
            graphics.fill(pbX, pbY, pbX + fill, pbY + 6, COLOR_CYAN);
        }
        if (active && period > 0) {
            int pct = ticker * 100 / period;
            graphics.text(this.font,
                Component.literal("Generating... " + pct + "%"),
                pbX, pbY + 8, COLOR_CYAN, false);
        }

        // Energy bar
        int stored = menu.getEnergyStored();
        int max = menu.getMaxEnergy();
        int eBarX = 222, eBarY = 16, eBarH = 48, eBarW = 8;
        graphics.fill(eBarX, eBarY, eBarX + eBarW, eBarY + eBarH, COLOR_DARK);
        // As in the imprinter screen, the max check avoids dividing by zero and the bar turns red
        // at or below a quarter: 5,000 of 20,000 fills 12 of 48 pixels in red.
        if (max > 0) {
            int fill = (int)((float) stored / max * eBarH);
            int eColor = stored > max / 4 ? 0xFF2299FF : COLOR_RED;
            graphics.fill(eBarX, eBarY + eBarH - fill, eBarX + eBarW, eBarY + eBarH, eColor);
        }
        // The formatted amount gets an " FE" suffix, so 12,300 shows as "12.3k FE".
        graphics.text(this.font,
            Component.literal(fmtNum(stored) + " FE"),
            eBarX - 4, eBarY + eBarH + 2, COLOR_BLUE, false);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator; 1,500 gives "1.5k", 2,500,000 gives
     * "2.5M", and smaller values print as plain integers.
     */
    private static String fmtNum(int n) {
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000f);
        if (n >= 1_000)     return String.format(Locale.ROOT, "%.1fk", n / 1_000f);
        return String.valueOf(n);
    }
}
