/*
 * Draws the enhancer's container screen. The background pass paints the panel and five slot
 * frames. The label pass inspects the stack in menu slot 0 and stops early, after the title and
 * inventory labels, unless that stack is a full DataModel whose block type maps to a ModelEntry
 * and whose reported tier is at least 1. Past those checks it shows the tier step, the material
 * count needed, material and energy rates, an energy bar, and a progress bar. Progress is the
 * lesser of material progress and energy progress. The material target comes from the menu, or is
 * computed locally from the entry when the menu reports 0.
 */
package ru.tordaria.predictedresources.screen;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.block.ModelEnhancerBlockEntity;
import ru.tordaria.predictedresources.config.ModelConfig;
import ru.tordaria.predictedresources.config.ModelEntry;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.menu.ModelEnhancerMenu;

public class ModelEnhancerScreen extends AbstractContainerScreen<ModelEnhancerMenu> {

    /**
     * ARGB ints with the alpha byte set to FF, so the text and fills are opaque.
     */
    private static final int COLOR_TITLE  = 0xFF404040;
    private static final int COLOR_GRAY   = 0xFF777777;
    private static final int COLOR_DARK   = 0xFF333333;
    private static final int COLOR_BLUE   = 0xFF0055AA;

    private static final int COLOR_GOLD   = 0xFFFFAA00;
    private static final int COLOR_GREEN  = 0xFF00CC44;
    private static final int COLOR_RED    = 0xFFCC2200;

    public ModelEnhancerScreen(ModelEnhancerMenu menu, Inventory playerInventory, Component title) {
        // 200×178 panel, with the inventory label at y 82 and the separator three pixels above it.
        super(menu, playerInventory, title, 200, 178);
        this.titleLabelX     = 8;
        this.titleLabelY     = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 82;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics,
                               int mouseX, int mouseY, float partialTick) {
        // The parent background is drawn first, and the fills below paint over it.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // Grey body, then four one-pixel dark strips along its edges for the border.
        graphics.fill(x, y, x + w, y + h, 0xFFC6C6C6);
        graphics.fill(x,     y,     x+w, y+1,   0xFF555555);
        graphics.fill(x,     y+h-1, x+w, y+h,   0xFF555555);
        graphics.fill(x,     y,     x+1, y+h,   0xFF555555);
        graphics.fill(x+w-1, y,     x+w, y+h,   0xFF555555);

        // ── Slots ──────────────────────────────────────────────────────
        drawSlotBg(graphics, x+7,   y+34);
        // The stacked pairs at x+61 and x+147 sit 18px apart, so each pair's frames touch.
        drawSlotBg(graphics, x+61,  y+25);
        drawSlotBg(graphics, x+61,  y+43);
        drawSlotBg(graphics, x+147, y+25);
        drawSlotBg(graphics, x+147, y+43);

        // The separator follows inventoryLabelY, so changing that field moves this line too.
        graphics.fill(x+7, y+inventoryLabelY-3, x+w-7, y+inventoryLabelY-2, 0xFF888888);
    }

    /**
     * An 18×18 dark square with a light 16×16 inset, which leaves a one-pixel frame.
     */
    private static void drawSlotBg(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x+18, y+18, 0xFF373737);
        g.fill(x+1, y+1, x+17, y+17, 0xFFB8B8B8);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics,
                               int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, COLOR_TITLE, false);
        graphics.text(font, playerInventoryTitle,
            inventoryLabelX, inventoryLabelY, COLOR_TITLE, false);

        // Slot 0 holds the model, and everything below depends on it.
        ItemStack modelStack = menu.getSlot(0).getItem();

        // Returning here also skips the energy bar, the progress bar and the status line, so the
        // screen shows only the prompt and the labels.
        if (modelStack.isEmpty() || !(modelStack.getItem() instanceof DataModel)
                || !DataModel.isFull(modelStack)) {
            graphics.text(font,
                Component.literal("← Place trained model"), 30, 14, COLOR_GRAY, false);
            return;
        }

        String oreType = DataModel.getBlockType(modelStack);
        // An empty block type, an unknown entry or a tier below 1 each return silently, leaving
        // just the title and inventory labels.
        if (oreType.isEmpty()) return;

        Optional<ModelEntry> entryOpt = ModelConfig.findByRepresentative(oreType);
        if (entryOpt.isEmpty()) return;
        ModelEntry entry = entryOpt.get();

        int currentTier = menu.getModelTier();
        if (currentTier < 1) return;
        graphics.text(font,
            Component.literal("Tier " + currentTier + "  →  " + (currentTier + 1)),
            8, 14, COLOR_GOLD, false);

        // ── Materials required for next tier ──
        graphics.text(font, Component.literal("→"), 36, 40, COLOR_DARK, false);

        // Required count: prefer server-computed value, fall back to local compute
        int required = menu.getRequiredMaterials();
        // The menu's value is used when it is positive. Otherwise computeRequired derives it from
        // the entry and current tier.
        int displayReq = required > 0 ? required : computeRequired(entry, currentTier);

        // The namespace is stripped and underscores become spaces, so "minecraft:iron_ingot" reads
        // "iron ingot". An id without a colon is used whole, and an empty result reads "material".
        String matName = ModelEnhancerBlockEntity.primaryOutputItemId(entry)
            .map(id -> {
                int colon = id.indexOf(':');
                String path = colon >= 0 ? id.substring(colon + 1) : id;
                return path.replace('_', ' ');
            })
            .orElse("material");
        graphics.text(font, Component.literal(matName + ":"),
            84, 26, COLOR_DARK, false);

        boolean processing = menu.isProcessing();
        if (processing) {
            int consumed = menu.getMaterialsConsumed();
            // While processing, the count shown is material already consumed, gold until it
            // reaches the target.
            int msColor = consumed >= displayReq ? COLOR_GREEN : COLOR_GOLD;
            graphics.text(font, Component.literal(consumed + " / " + displayReq),
                84, 35, msColor, false);
        } else {
            // When idle, the raw stack counts in slots 1 and 2 are compared to the target, red
            // until they cover it.
            int inSlots = countMaterialInSlots();
            int msColor = inSlots >= displayReq ? COLOR_GREEN : COLOR_RED;
            graphics.text(font, Component.literal(inSlots + " / " + displayReq),
                84, 35, msColor, false);
        }

        // Locale.ROOT keeps one decimal with a '.' separator, for example "2.5 mat/s".
        String mpsText = String.format(Locale.ROOT, "%.1f mat/s", menu.getMatPerSec());
        graphics.text(font, Component.literal(mpsText), 84, 44, COLOR_GRAY, false);

        int fePerTick = menu.getFePerTick();
        String fetText = fmtNum(fePerTick) + " FE/t";
        graphics.text(font, Component.literal(fetText), 84, 53, COLOR_BLUE, false);

        int stored = menu.getEnergyStored();
        int max = menu.getMaxEnergy();
        // Same bottom-up fill as the other machine screens. The bar is red when stored is at or
        // below a quarter of max, so 25 of 100 is red and 26 is blue.
        int eBarX = 180, eBarY = 14, eBarH = 48, eBarW = 8;
        graphics.fill(eBarX, eBarY, eBarX + eBarW, eBarY + eBarH, COLOR_DARK);
        if (max > 0) {
            // For example, stored 60,000 of max 80,000 gives 0.75 × 48 = 36px.
            int fill = (int)((float) stored / max * eBarH);
            int eColor = stored > max / 4 ? 0xFF2299FF : COLOR_RED;
            graphics.fill(eBarX, eBarY + eBarH - fill, eBarX + eBarW, eBarY + eBarH, eColor);
        }
        String feText = fmtNum(stored);
        // Text starts four pixels left of the bar, at x 176.
        graphics.text(font, Component.literal(feText),
            eBarX - 4, eBarY + eBarH + 2, COLOR_BLUE, false);

        int energyProg    = menu.getProgress();
        int effectiveMax  = menu.getEffectiveMaxProgress();
        int consumed      = menu.getMaterialsConsumed();

        int pbX = 8, pbY = 64, pbW = 154;
        graphics.fill(pbX, pbY, pbX + pbW, pbY + 6, COLOR_DARK);
        // The fill uses the lower of the two percentages. For example, 30 of 64 materials gives
        // 46% and 150 of 200 energy ticks gives 75%, so the fill is 46% of 154, which is 70px. The
        // guards keep both divisors positive.
        if (processing && effectiveMax > 0 && displayReq > 0) {
            int matPct    = consumed * 100 / displayReq;
            int energyPct = energyProg * 100 / effectiveMax;
            int fillPct   = Math.min(matPct, energyPct);
            int fill = (int)(fillPct / 100.0f * pbW);
            graphics.fill(pbX, pbY, pbX + fill, pbY + 6, COLOR_GREEN);
        }

        // The percentage text uses the same minimum as the bar, so both always agree. It shows 0%
        // when either divisor is zero.
        String status = processing
            ? String.format(Locale.ROOT, "Enhancing... %d%%",
                effectiveMax > 0 && displayReq > 0
                    ? Math.min(consumed * 100 / displayReq, energyProg * 100 / effectiveMax) : 0)
            : "Awaiting materials";
        graphics.text(font, Component.literal(status),
            pbX, pbY + 8, processing ? COLOR_GREEN : COLOR_GRAY, false);
    }

    private static String fmtNum(int n) {
        // For example, 1,250,000 gives "1.2M" or "1.3M" depending on float rounding, and 8,000
        // gives "8.0k". Values below 1,000 are printed as is.
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000f);
        if (n >= 1_000)     return String.format(Locale.ROOT, "%.1fk", n / 1_000f);
        return String.valueOf(n);
    }

    /** Count material slots (1 and 2) for tier preview when not yet processing. */
    private int countMaterialInSlots() {
        int total = 0;
        // The loop covers slots 1 and 2 inclusive and sums counts whatever the item is. An empty
        // slot's stack counts as 0.
        for (int i = 1; i <= 2; i++) {
            total += menu.getSlot(i).getItem().getCount();
        }
        return total;
    }

    /** Required material count for the next tier: requiredCount × 2^(tier+1), capped at Integer.MAX_VALUE. */
    private static int computeRequired(ModelEntry entry, int tier) {
        // The count is widened to long before shifting so large results do not wrap. For example,
        // requiredCount 16 at tier 1 gives 16 << 2 = 64, and at tier 2 gives 128. Anything above
        // Integer.MAX_VALUE is clamped to it.
        return (int) Math.min(
            (long) entry.requiredCount() << (tier + 1),
            Integer.MAX_VALUE);
    }

}
