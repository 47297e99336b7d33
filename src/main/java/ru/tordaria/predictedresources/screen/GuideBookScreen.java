/*
 * Draws a fixed 16-page illustrated guide as a centered 220x240 panel built from filled rectangles
 * and text. init places the panel and creates the previous, next and close buttons. Each frame,
 * extractRenderState draws the book chrome, sends currentPage to one page method, draws the
 * page-number footer, updates which buttons are active and lets the superclass draw the widgets.
 * The page methods chain layout helpers that take a y and return the next y, and these helpers
 * stop drawing once content would reach the footer. PAGE_THEME is indexed by currentPage, so it
 * needs an entry for every page.
 */
package ru.tordaria.predictedresources.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Uses vanilla Button widgets for navigation (no invisible hotspots).
 */
public class GuideBookScreen extends Screen {

    /**
     * Panel width and height in pixels; every coordinate in the screen is an offset from the panel
     * origin (lx, ly) within this box.
     */
    private static final int W = 220;
    private static final int H = 240;
    /**
     * Bounds navigation in init and extractRenderState and is shown in the footer; renderPage has
     * a case for each index 0 to 15, and PAGE_THEME must hold at least this many entries because
     * it is indexed by currentPage.
     */
    private static final int TOTAL_PAGES = 16;

    /**
     * Opaque ARGB colors for the book body, with alpha 0xFF, used directly as fill and text
     * colors.
     */
    private static final int C_PARCHMENT = 0xFFEEDFA0;
    private static final int C_PARCH_ALT = 0xFFE8D890;
    private static final int C_BORDER = 0xFF2A1600;
    private static final int C_BORDER2 = 0xFF5C300A;
    private static final int C_SPINE = 0xFF4A2408;
    private static final int C_GOLD = 0xFFFFCC30;
    private static final int C_GOLD_DIM = 0xFFA88010;
    private static final int C_TEXT = 0xFF1E0C00;
    private static final int C_TEXT2 = 0xFF5A3010;
    private static final int C_GRAY = 0xFF806040;
    /**
     * Chapter colors; each page draws its header stripe, heading bars, bullets and dividers in its
     * chapter color, looked up through PAGE_THEME.
     */
    private static final int T_INTRO = 0xFFCC8800;
    private static final int T_START = 0xFFBB5500;
    private static final int T_MODELS = 0xFF1155CC;
    private static final int T_MACHINES = 0xFF117744;
    private static final int T_UPGRADES = 0xFF7722BB;
    private static final int T_QUANTUM = 0xFF008888;
    private static final int T_TIPS = 0xFF994400;

    /**
     * Entry i is the chapter color of page i; the 16 entries line up with TOTAL_PAGES, so
     * currentPage can index it directly.
     */
    private static final int[] PAGE_THEME = {
            T_INTRO, T_INTRO, T_START, T_MODELS, T_MODELS, T_MODELS,
            T_MACHINES, T_MACHINES, T_MACHINES, T_MACHINES, T_MACHINES,
            T_UPGRADES, T_UPGRADES, T_QUANTUM, T_QUANTUM, T_TIPS
    };

    private static final String[] PAGE_CHAPTER = {
            "Cover", "Contents", "Getting Started",
            "Data Models", "Data Models", "Data Models",
            "Resource Generator", "Model Enhancer",
            "Data Copier", "Model Imprinter", "Data Condenser",
            "Speed & Efficiency", "Yield & Fortune",
            "Quantum Generator", "Quantum Generator",
            "Tips & Tricks"
    };

    /**
     * Top-left corner of the panel, set in init; every other position is derived from these two.
     */
    private int lx, ly;

    /**
     * Left edge of the content column: 12 px into the panel, which is 2 px past where the
     * parchment starts (lx + 10).
     */
    private int cx() {
        return lx + 12;
    }

    /**
     * Content width of 198 px, so the column ends at lx + 210, 8 px short of the parchment's right
     * edge at lx + 218.
     */
    private int cw() {
        return W - 22;
    }

    /**
     * First content row at ly + 26, just below the header stripe, which ends with its dark
     * underline at ly + 23.
     */
    private int cy0() {
        return ly + 26;
    }

    /**
     * With H = 240 this is ly + 204, above the footer bar that begins at ly + 213; helpers skip
     * any 9 px text row whose bottom would pass it.
     */
    private int cyMax() {
        return ly + H - 36;
    } // usable area above the page number bar

    // ── State ─────────────────────────────────────────────────

    private int currentPage = 0;
    private Button btnPrev;
    private Button btnNext;

    /**
     * Passes an empty title; the visible heading is drawn by title() on each page instead.
     */
    public GuideBookScreen() {
        super(Component.empty());
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the book is open.
        return false;
    }

    @Override
    protected void init() {
        // Centers the panel on the current window size; the buttons below are positioned from lx
        // and ly, so both must be set first.
        lx = (this.width - W) / 2;
        ly = (this.height - H) / 2;

        // < Prev  — bottom left
        btnPrev = addRenderableWidget(Button.builder(Component.literal("  <  "), b -> {
            // The guard keeps currentPage at 0 or above even if a click reaches the handler on the
            // first page.
            if (currentPage > 0) currentPage--;
        }).bounds(lx + 6, ly + H - 22, 36, 14).build());

        // Next >  — bottom right
        btnNext = addRenderableWidget(Button.builder(Component.literal("  >  "), b -> {
            // Keeps currentPage at TOTAL_PAGES - 1 or below, so PAGE_THEME and renderPage are
            // never given a page past the last one.
            if (currentPage < TOTAL_PAGES - 1) currentPage++;
        }).bounds(lx + W - 42, ly + H - 22, 36, 14).build());

        // Close — over the close mark drawn top right
        addRenderableWidget(Button.builder(Component.literal("x"), b -> onClose())
                .bounds(lx + W - 14, ly + 4, 11, 11).build());
    }

    // ── Render ────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        // Order matters: the chrome first, then the page content over the parchment, then the page
        // number over the footer bar.
        drawChrome(g);
        renderPage(g);
        drawFooter(g);

        // Grays out the arrow at either end of the book; this is set before the superclass draws
        // the buttons, so the current frame already shows the right state.
        btnPrev.active = currentPage > 0;
        btnNext.active = currentPage < TOTAL_PAGES - 1;

        // Let vanilla draw buttons
        super.extractRenderState(g, mouseX, mouseY, dt);
    }

    // ── Chrome ────────────────────────────────────────────────

    private void drawChrome(GuiGraphicsExtractor g) {
        // pl is the parchment's left edge, past the spine (x+2 to x+9) and its 1 px seam; pr stays
        // 2 px inside the right border.
        int x = lx, y = ly;
        int pl = x + 10, pr = x + W - 2;

        // Drop shadow
        g.fill(x + 4, y + 4, x + W + 4, y + H + 4, 0x55000000);

        // Outer border
        g.fill(x, y, x + W, y + H, C_BORDER);
        // A second border color inset by 1 px gives the outer border a two-tone edge.
        g.fill(x + 1, y + 1, x + W - 1, y + H - 1, C_BORDER2);

        // Leather spine strip
        g.fill(x + 2, y + 2, x + 9, y + H - 2, C_SPINE);
        // A 1 px darker seam between the spine strip and the parchment.
        g.fill(x + 9, y + 2, x + 10, y + H - 2, 0xFF3A1C06);

        // Parchment body
        g.fill(pl, y + 2, pr, y + H - 2, C_PARCHMENT);

        // Ruled lines
        for (int row = 0; row < 30; row++) {
            // Rows sit 7 px apart, and only even rows are tinted, so a pale line appears every 14
            // px; the last one, at row 28, lands at y + 198, above the footer bar.
            if (row % 2 == 0) {
                g.fill(pl, y + 2 + row * 7, pr, y + 2 + row * 7 + 1, C_PARCH_ALT);
            }
        }

        // Chapter color stripe in text area
        int theme = PAGE_THEME[currentPage];
        // A 20 px header stripe in the chapter color holds the page title drawn by title() at ly +
        // 7, with a 1 px underline at 60% brightness below it.
        g.fill(pl, y + 2, pr, y + 22, theme);
        g.fill(pl, y + 22, pr, y + 23, darkened(theme));

        // Close mark (top-right of text area)
        g.fill(x + W - 14, y + 4, x + W - 3, y + 15, 0xFF600000);
        g.fill(x + W - 13, y + 5, x + W - 4, y + 14, 0xFFAA2020);
        g.text(font, Component.literal("x"), x + W - 11, y + 6, 0xFFFFFFFF, false);

        // Spine studs
        int[] studY = {ly + 18, ly + H / 2, ly + H - 28};
        for (int sy : studY) {
            g.fill(x + 3, sy, x + 8, sy + 2, C_GOLD_DIM);
            g.fill(x + 4, sy - 1, x + 7, sy + 3, C_GOLD);
        }

        // Footer bar behind the page number
        g.fill(pl, y + H - 26, pr, y + H - 2, 0xFFD8C880);
        g.fill(pl, y + H - 27, pr, y + H - 26, C_BORDER2);
    }

    private void drawFooter(GuiGraphicsExtractor g) {
        // The number is 1-based, so page index 4 shows "5 / 16". It is centered over the whole
        // panel width W, not over the parchment.
        String pn = (currentPage + 1) + " / " + TOTAL_PAGES;
        g.text(font, Component.literal(pn),
                lx + (W - font.width(pn)) / 2, ly + H - 19, C_TEXT2, false);
    }

    // ── Typography ────────────────────────────────────────────

    private void title(GuiGraphicsExtractor g, String t) {
        int tw = font.width(t);
        // Centers the title over the parchment, which starts at lx + 10 and is W - 12 = 208 px
        // wide, and places it in gold inside the header stripe; there is no width check.
        g.text(font, Component.literal(t), lx + 10 + (W - 12 - tw) / 2, ly + 7, C_GOLD, false);
    }

    private int sub(GuiGraphicsExtractor g, String text, int y) {
        // When the heading does not fit, y comes back unchanged, so later helpers on the page fail
        // the same test and skip as well.
        if (y + 9 > cyMax()) return y;
        int theme = PAGE_THEME[currentPage];
        g.fill(cx(), y, cx() + 2, y + 9, theme);
        // Keeps the theme's RGB but replaces its alpha with 0x60, so the underline is a
        // translucent tint of the chapter color.
        g.fill(cx() + 2, y + 8, cx() + cw() - 2, y + 9, 0x60000000 | (theme & 0x00FFFFFF));
        g.text(font, Component.literal(text), cx() + 4, y, theme, false);
        return y + 12;
    }

    /**
     * Draws one unwrapped line with no width check and advances 10 px, one text row plus a 1 px
     * gap.
     */
    private int line(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        if (y + 9 > cyMax()) return y;
        g.text(font, Component.literal(text), x, y, color, false);
        return y + 10;
    }

    private int txt(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        // The wrap width is whatever is left of the content column after the indent; for example,
        // x = cx() + 5 gives 198 - 5 = 193 px.
        int maxW = cw() - (x - cx());
        // Wrapped lines that would pass cyMax are dropped without notice, and the returned y stops
        // after the last line that was drawn. Empty text yields no lines, so y comes back
        // unchanged.
        for (String ln : wrap(text, maxW)) {
            if (y + 9 > cyMax()) break;
            g.text(font, Component.literal(ln), x, y, color, false);
            y += 10;
        }
        return y;
    }

    /**
     * Bullets always start at the content column; the 3x3 marker sits 3 px in and the text 10 px
     * in, and the row advances 10 px.
     */
    private int bullet(GuiGraphicsExtractor g, String text, int y, int color) {
        if (y + 9 > cyMax()) return y;
        int theme = PAGE_THEME[currentPage];
        g.fill(cx() + 3, y + 3, cx() + 6, y + 6, theme);
        g.text(font, Component.literal(text), cx() + 10, y, color, false);
        return y + 10;
    }

    private int divider(GuiGraphicsExtractor g, int y) {
        // Needs only 4 px of room; it draws a 1 px line at y + 1 and advances 6.
        if (y + 4 > cyMax()) return y;
        int theme = PAGE_THEME[currentPage];
        // The alpha becomes 0x88 while the RGB is kept. Because theme colors are opaque, masking
        // with 0x88FFFFFF and then OR-ing 0x88000000 both leave 0x88.
        g.fill(cx(), y + 1, cx() + cw() - 2, y + 2,
                (theme & 0x88FFFFFF) | 0x88000000);
        return y + 6;
    }

    private int iconRow(GuiGraphicsExtractor g, int color, String label, int x, int y) {
        // Draws a 6x6 dark frame around a 4x4 swatch, puts the label 10 px to the right, and
        // advances 11 px.
        if (y + 9 > cyMax()) return y;
        g.fill(x + 1, y + 1, x + 7, y + 7, C_TEXT);
        g.fill(x + 2, y + 2, x + 6, y + 6, color);
        g.text(font, Component.literal(label), x + 10, y, C_TEXT, false);
        return y + 11;
    }

    /**
     * Draws an item-slot look-alike from three nested 16x16, 14x14 and 12x12 rectangles. It does
     * no bounds check, so the caller chooses a position inside the panel.
     */
    private void slot(GuiGraphicsExtractor g, int color, int x, int y) {
        g.fill(x, y, x + 16, y + 16, C_BORDER);
        g.fill(x + 1, y + 1, x + 15, y + 15, 0xFF705030);
        g.fill(x + 2, y + 2, x + 14, y + 14, color);
    }

    /**
     * Greedy word wrap on single spaces: each word is added to the current line until the measured
     * width exceeds maxW. The line is then emitted and the word starts the next one.
     */
    private List<String> wrap(String text, int maxW) {
        List<String> result = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        for (String w : words) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            // The !cur.isEmpty() test lets a word wider than maxW take a line by itself, left
            // unbroken, instead of producing an empty line.
            if (font.width(test) > maxW && !cur.isEmpty()) {
                result.add(cur.toString());
                cur = new StringBuilder(w);
            } else {
                cur = new StringBuilder(test);
            }
        }
        // Flushes the last partial line; with empty input cur stays empty, so the list stays
        // empty.
        if (!cur.isEmpty()) result.add(cur.toString());
        return result;
    }

    /**
     * Scales each channel to 60% with integer division and forces full alpha. For example,
     * 0xFFCC8800 gives R 204*6/10 = 122 (0x7A), G 136*6/10 = 81 (0x51) and B 0, so the result is
     * 0xFF7A5100.
     */
    private static int darkened(int argb) {
        int r = ((argb >> 16) & 0xFF) * 6 / 10;
        int g = ((argb >> 8) & 0xFF) * 6 / 10;
        int b = (argb & 0xFF) * 6 / 10;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // ── Pages ─────────────────────────────────────────────────

    private void renderPage(GuiGraphicsExtractor g) {
        // The cases map page indices to page methods in book order. An index with no case would
        // draw only the chrome and the footer.
        switch (currentPage) {
            case 0 -> pageCover(g);
            case 1 -> pageContents(g);
            case 2 -> pageStart1(g);
            case 3 -> pageModels1(g);
            case 4 -> pageModels2(g);
            case 5 -> pageModels3(g);
            case 6 -> pageResGen(g);
            case 7 -> pageEnhancer(g);
            case 8 -> pageCopier(g);
            case 9 -> pageImprinter(g);
            case 10 -> pageCondenser(g);
            case 11 -> pageUpgrades1(g);
            case 12 -> pageUpgrades2(g);
            case 13 -> pageQuantum1(g);
            case 14 -> pageQuantum2(g);
            case 15 -> pageTips(g);
        }
    }

    // 0 COVER
    private void pageCover(GuiGraphicsExtractor g) {
        title(g, "Predicted Resources");

        // The rules at y and at y + 68 frame the subtitle and the first slot row; the second is
        // drawn now at a fixed offset, not after the content.
        int y = cy0() + 2;
        int x = cx();

        g.fill(x, y, x + cw() - 2, y + 1, T_INTRO);
        g.fill(x, y + 68, x + cw() - 2, y + 69, T_INTRO);
        y += 5;

        String sub = "Technology Companion";
        // The subtitle is centered on the full panel width, like the footer, not on the content
        // column.
        g.text(font, Component.literal(sub), lx + (W - font.width(sub)) / 2, y, T_INTRO, false);
        y += 14;

        int[] itemColors =
                {0xFF3366CC, 0xFF1144AA, 0xFF22DDAA, 0xFF5599FF, 0xFF9933CC};
        String[] itemNames = {"Shard", "C.Srd", "Cryst", "Neur.", "Tmpl."};
        // Five slots at an 18 px pitch span 90 px, so the row is offset (198 - 90) / 2 = 54 px to
        // center it.
        int slotX = x + (cw() - 5 * 18) / 2;
        for (int i = 0; i < 5; i++) {
            slot(g, itemColors[i], slotX + i * 18, y);
            // Only the first two characters of each label are shown inside the slot, so each label
            // must be at least two characters long, or substring throws.
            g.text(font, Component.literal(itemNames[i].substring(0, 2)), slotX + i * 18 + 3, y + 4, C_PARCHMENT, false);
        }
        // Moves past the 16 px slots and leaves a gap before the description.
        y += 28;

        y = txt(g, "Automate resource generation with trained Data Models.", x, y, C_TEXT);
        y = txt(g, "Right-click this book to open it again.", x, y + 2, C_TEXT2);
        y += 10;

        int[] machColors = {0xFFCC4400, 0xFF8800CC, 0xFF0055CC, 0xFF008866};
        String[] machNames = {"R.Gen", "Enhcr", "Imprt", "Cond."};
        // Four slots at a 20 px pitch span 80 px, centered with an offset of (198 - 80) / 2 = 59.
        int mslotX = x + (cw() - 4 * 20) / 2;
        for (int i = 0; i < 4; i++) {
            slot(g, machColors[i], mslotX + i * 20, y);
            g.text(font, Component.literal(machNames[i].substring(0, 2)), mslotX + i * 20 + 3, y + 4, C_PARCHMENT, false);
        }

        // The closing rule sits 20 px below the top of the machine slots, 4 px under their 16 px
        // height.
        g.fill(x, y + 20, x + cw() - 2, y + 21, T_INTRO);
    }

    // 1 CONTENTS
    private void pageContents(GuiGraphicsExtractor g) {
        title(g, "Table of Contents");

        int y = cy0();
        int x = cx();
        // The third column stores each chapter color as a decimal string. Opaque ARGB values are
        // negative ints, and the "-..." text that String.valueOf produces is read back by
        // Integer.parseInt. The page numbers are 1-based, matching the footer.
        String[][] entries = {
                {"Getting Started", "3", String.valueOf(T_START)},
                {"Data Models", "4", String.valueOf(T_MODELS)},
                {"Resource Generator", "7", String.valueOf(T_MACHINES)},
                {"Model Enhancer", "8", String.valueOf(T_MACHINES)},
                {"Data Copier", "9", String.valueOf(T_MACHINES)},
                {"Model Imprinter", "10", String.valueOf(T_MACHINES)},
                {"Data Condenser", "11", String.valueOf(T_MACHINES)},
                {"Speed & Efficiency", "12", String.valueOf(T_UPGRADES)},
                {"Yield & Fortune", "13", String.valueOf(T_UPGRADES)},
                {"Quantum Generator", "14", String.valueOf(T_QUANTUM)},
                {"Tips & Tricks", "16", String.valueOf(T_TIPS)},
        };
        for (String[] e : entries) {
            // Rows are 13 px apart and need 11 px. Row k starts at ly + 26 + 13k and fits while
            // 13k + 11 <= 178, so rows up to k = 12 fit and all 11 entries are drawn.
            if (y + 11 > cyMax()) break;
            int theme = Integer.parseInt(e[2]);
            g.fill(x, y + 1, x + 2, y + 9, theme);
            g.text(font, Component.literal(e[0]), x + 5, y, C_TEXT, false);
            // Right-aligns the page number 3 px inside the column's right edge.
            int px = x + cw() - font.width(e[1]) - 3;
            g.text(font, Component.literal(e[1]), px, y, C_TEXT2, false);
            // Leader dots start 2 px after the chapter name, are 2 px wide every 5 px, and stop 4
            // px before the number; a long name makes the loop run zero times.
            int dotX = x + 5 + font.width(e[0]) + 2;
            for (int dx = dotX; dx < px - 4; dx += 5) {
                g.fill(dx, y + 7, dx + 2, y + 8, 0x88000000 | (theme & 0x00FFFFFF));
            }
            y += 13;
        }

        // After 11 rows, y is ly + 169, so the rule lands at ly + 173 and the hint at ly + 178,
        // under cyMax.
        y += 4;
        g.fill(x, y, x + cw() - 2, y + 1, T_INTRO);
        y += 5;
        txt(g, "Use  <  >  buttons or ESC to navigate.", x, y, C_TEXT2);
    }

    // 2 START 1
    private void pageStart1(GuiGraphicsExtractor g) {
        title(g, "Getting Started");
        int y = cy0();
        int x = cx();

        y = txt(g, "Automate resources by training Data Models and inserting them into machines.", x, y, C_TEXT);
        y += 4;
        // Each helper returns the next y, so every call must be assigned back to y, or the
        // following element overlaps.
        y = divider(g, y);

        y = sub(g, "Step-by-step", y);
        y = bullet(g, "Craft a Data Model", y, C_TEXT);
        y = bullet(g, "Mine blocks to train it", y, C_TEXT);
        y = bullet(g, "Build a Resource Generator", y, C_TEXT);
        y = bullet(g, "Insert model, connect energy", y, C_TEXT);
        y = bullet(g, "Collect resources and Data Shards", y, C_TEXT);
        y = bullet(g, "Use Shards to craft advanced items", y, C_TEXT);
        y = bullet(g, "Enhance models for more output", y, C_TEXT);
        y = bullet(g, "Use Copier + Imprinter to mass-clone", y, C_TEXT);
        y += 4;
        y = divider(g, y);

        txt(g, "Data Shards are the key progression item \u2014 they drop only from the Resource Generator.", x, y, C_TEXT2);
    }

    // 3 MODELS 1
    private void pageModels1(GuiGraphicsExtractor g) {
        title(g, "Data Models \u2014 10 Types");
        int y = cy0();
        int x = cx();

        y = txt(g, "Each type trains on different blocks and generates different resources.", x, y, C_TEXT);
        y += 4;
        y = divider(g, y);

        // colors and labels are parallel 10-entry arrays read by the fixed 10-step loop below.
        int[] colors = {
                0xFF55AA55, 0xFF888888, 0xFF88CC44, 0xFF33AA33, 0xFF4488CC,
                0xFFCC3300, 0xFFFF6644, 0xFFCC5522, 0xFF882222, 0xFFCCAAFF
        };
        String[] labels = {
                "Overworld   Oak Log center",
                "Ore         Raw Iron center",
                "Crop        Wheat Seeds center",
                "Tree        Oak Sapling center",
                "Fluid       Clay Ball center",
                "Nether      Netherrack+Blaze",
                "Nether Ore  Nether Quartz",
                "Nether Crop Nether Wart",
                "Nether Tree Crimson Stem",
                "End         End Stone center"
        };
        for (int i = 0; i < 10; i++) y = iconRow(g, colors[i], labels[i], x, y);
    }

    // 4 MODELS 2
    private void pageModels2(GuiGraphicsExtractor g) {
        title(g, "Training a Model");
        int y = cy0();
        int x = cx();

        y = sub(g, "1. Set the block type", y);
        y = txt(g, "Right-click the model to open its GUI, then mine any block. The model locks onto that block type.", x, y, C_TEXT);
        y += 8;

        y = sub(g, "2. Fill the progress bar", y);
        y = txt(g, "Keep mining. Default: 64 blocks.", x, y, C_TEXT);
        y += 4;

        // A mock progress bar 194 px wide, filled to 3/4 of that (145 px) to match the "48 / 64"
        // label, with the label centered and drawn with a shadow.
        int bw = cw() - 4;
        g.fill(x, y, x + bw, y + 8, C_BORDER);
        g.fill(x + 1, y + 1, x + bw * 3 / 4, y + 7, 0xFF44AA44);
        String pl = "48 / 64";
        g.text(font, Component.literal(pl), x + (bw - font.width(pl)) / 2, y + 1, 0xFFFFFFFF, true);
        y += 12;

        y = txt(g, "When full the model becomes Tier 1 and generates resources.", x, y, C_TEXT);
        y += 8;

        y = sub(g, "Tooltip of a trained model", y);
        // The 42 px box fits 2 px of padding plus four 10 px rows. It is drawn without a cyMax
        // check, while the lines inside it may still be skipped.
        g.fill(x, y, x + cw() - 2, y + 42, 0x55000000);
        g.fill(x, y, x + 2, y + 42, T_MODELS);
        y += 2;
        y = line(g, "  Block type: Iron Ore", x + 4, y, C_TEXT);
        y = line(g, "  Progress: 64 / 64", x + 4, y, 0xFF228822);
        y = line(g, "  Tier 1 (base output)", x + 4, y, T_INTRO);
        y = line(g, "  Next tier: 0 / 256", x + 4, y, T_MODELS);
    }

    // 5 MODELS 3
    private void pageModels3(GuiGraphicsExtractor g) {
        title(g, "Tier System");
        int y = cy0();
        int x = cx();

        y = txt(g, "Tier determines output multiplier. Tiers are unlimited!", x, y, C_TEXT);
        y += 4;
        y = divider(g, y);

        y = sub(g, "Via Mining  (slow but free)", y);
        y = txt(g, "Each tier-up requires more blocks than the last (scales per model type).", x, y, C_TEXT2);
        y += 6;

        y = sub(g, "Via Model Enhancer  (fast)", y);
        y = txt(g, "Insert model + its primary output item + energy. Jumps one tier instantly!", x, y, C_TEXT);
        y += 4;
        y = txt(g, "Progress saves on the model \u2014 reinsert to resume.", x, y, C_TEXT2);
        y += 8;

        y = sub(g, "Tier bonuses  (+20% per tier)", y);
        // Fixed example rows advance 10 px each; the colors step from gray through greens to gold
        // for the open-ended tier.
        y = line(g, "  Tier 1 :  +0%   output  (base)", x + 4, y, C_GRAY);
        y = line(g, "  Tier 2 :  +20%  output", x + 4, y, 0xFF228822);
        y = line(g, "  Tier 3 :  +40%  output", x + 4, y, 0xFF22AA22);
        y = line(g, "  Tier 4 :  +60%  output", x + 4, y, 0xFF22CC44);
        y = line(g, "  Tier 5 :  +80%  output", x + 4, y, 0xFF00FF55);
        y = line(g, "  Tier N :  +(N-1)*20%  ...", x + 4, y, C_GOLD);
        y = txt(g, "No tier cap \u2014 keep mining or enhancing!", x, y + 2, T_MODELS);
    }

    // 6 RESOURCE GEN
    private void pageResGen(GuiGraphicsExtractor g) {
        title(g, "Resource Generator");
        int y = cy0();
        int x = cx();

        // A decorative slot in the top-right corner of the content area, at ly + 24. It is drawn
        // before the text, so any text drawn later lies on top of it.
        slot(g, 0xFFCC4400, x + cw() - 16, cy0() - 2);

        y = txt(g, "Generates resources from trained Data Models using FE energy.", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Setup", y);
        y = bullet(g, "Place the block", y, C_TEXT);
        y = bullet(g, "Insert trained Data Model(s)  (4 slots)", y, C_TEXT);
        y = bullet(g, "Connect an energy source", y, C_TEXT);
        y = bullet(g, "Optional: insert upgrades (2 slots)", y, C_TEXT);
        y += 6;
        y = sub(g, "Base values", y);
        y = line(g, "  Energy:        ~100 FE/tick", x, y, T_MODELS);
        y = line(g, "  Cycle time:     20 ticks", x, y, C_TEXT);
        y = line(g, "  Model slots:    4", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Output", y);
        txt(g, "Produces configured items + Data Shards. Higher tiers = bonus drops.", x, y, C_TEXT);
    }

    // 7 ENHANCER
    private void pageEnhancer(GuiGraphicsExtractor g) {
        title(g, "Model Enhancer");
        int y = cy0();
        int x = cx();

        slot(g, 0xFF8800CC, x + cw() - 16, cy0() - 2);

        y = txt(g, "Upgrades a model by one tier using energy and the model's primary output.", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Inputs required", y);
        y = bullet(g, "Trained model (Tier 1+)", y, C_TEXT);
        y = bullet(g, "Primary output item (auto-detected)", y, C_TEXT);
        y = bullet(g, "FE energy", y, T_MODELS);
        y += 6;
        y = sub(g, "Energy cost", y);
        String[] costs = {"1->2:  500 000 FE", "2->3:  1 000 000 FE", "3->4:  2 000 000 FE", "4->5:  4 000 000 FE"};
        // Each cost row gets two leading spaces and a 4 px indent to sit under the subheading.
        for (String c : costs) y = line(g, "  " + c, x + 4, y, T_MODELS);
        y += 6;
        y = sub(g, "Material cost", y);
        y = txt(g, "requiredCount x 4^tier of the primary item (e.g. Iron Ingots for Ore model).", x, y, C_TEXT);
        y += 4;
        txt(g, "Progress persists on the model even after removal!", x, y, T_MACHINES);
    }

    // 8 COPIER
    private void pageCopier(GuiGraphicsExtractor g) {
        title(g, "Data Copier");
        int y = cy0();
        int x = cx();

        slot(g, 0xFF2255AA, x + cw() - 16, cy0() - 2);

        y = txt(g, "Copies all training data from a model into a blank Model Template.", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Slot layout", y);

        // Three slots at a 20 px pitch are centered using a 60 px span: (198 - 60) / 2 = 69.
        int sx = x + (cw() - 60) / 2;
        slot(g, 0xFF888888, sx, y);
        slot(g, 0xFF88AA44, sx + 20, y);
        slot(g, 0xFFAA44CC, sx + 40, y);
        g.text(font, Component.literal("Mdl"), sx + 1, y + 18, C_TEXT2, false);
        g.text(font, Component.literal("Wfr"), sx + 21, y + 18, C_TEXT2, false);
        g.text(font, Component.literal("Tpl"), sx + 41, y + 18, C_TEXT2, false);
        // The labels sit 18 px below the slot tops, 2 px under the slots; advancing 30 px clears
        // both.
        y += 30;

        y = sub(g, "After processing (500k FE)", y);
        y = line(g, "  Template: receives model data", x, y, T_MACHINES);
        y = line(g, "  Model:    CONSUMED", x, y, 0xFFCC2200);
        y = line(g, "  Wafer:    consumed", x, y, C_TEXT2);
        y += 6;

        txt(g, "Enhancement mats progress is also saved to the template!", x, y, T_UPGRADES);
    }

    // 9 IMPRINTER
    private void pageImprinter(GuiGraphicsExtractor g) {
        title(g, "Model Imprinter");
        int y = cy0();
        int x = cx();

        slot(g, 0xFF0044CC, x + cw() - 16, cy0() - 2);

        y = txt(g, "Stamps a Template's data onto a blank model. Template is reusable forever!", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Slot layout", y);

        // The same centered three-slot layout as the copier page, with the template and model
        // positions swapped.
        int sx = x + (cw() - 60) / 2;
        slot(g, 0xFFAA44CC, sx, y);
        slot(g, 0xFF88AA44, sx + 20, y);
        slot(g, 0xFF888888, sx + 40, y);
        g.text(font, Component.literal("Tpl"), sx + 1, y + 18, T_UPGRADES, false);
        g.text(font, Component.literal("Wfr"), sx + 21, y + 18, C_TEXT2, false);
        g.text(font, Component.literal("Mdl"), sx + 41, y + 18, C_TEXT2, false);
        y += 30;

        y = sub(g, "After processing (200k FE)", y);
        y = line(g, "  Template: STAYS (reusable!)", x, y, T_UPGRADES);
        y = line(g, "  Model:    receives all data", x, y, T_MACHINES);
        y = line(g, "  Wafer:    consumed", x, y, C_TEXT2);
        y += 6;
        txt(g, "If the model already matches the template, the machine stops \u2014 no wafer wasted.", x, y, C_TEXT2);
    }

    // 10 CONDENSER
    private void pageCondenser(GuiGraphicsExtractor g) {
        title(g, "Data Condenser");
        int y = cy0();
        int x = cx();

        slot(g, 0xFF009966, x + cw() - 16, cy0() - 2);

        y = txt(g, "Merges 2-5 trained models of the same type into one, combining all progress.", x, y, C_TEXT);
        y += 6;
        y = sub(g, "Input slots (x5) -> Output (x1)", y);

        // Five input slots at a 19 px pitch end at x + 94; the arrow at x + 98 and the output slot
        // at x + 114 follow in one row.
        for (int i = 0; i < 5; i++) slot(g, 0xFF888888, x + 2 + i * 19, y);
        g.text(font, Component.literal("->"), x + 98, y + 4, C_TEXT, false);
        slot(g, 0xFF44CC88, x + 114, y);
        // Advances 24 px, clearing the 16 px slots with a gap before the rules.
        y += 24;

        y = sub(g, "Rules", y);
        y = bullet(g, "Same model type in all slots", y, C_TEXT);
        y = bullet(g, "All models must be Tier 1+", y, C_TEXT);
        y = bullet(g, "Minimum 2 models required", y, C_TEXT);
        y = bullet(g, "Output slot must be empty", y, C_TEXT);
        y += 6;
        y = sub(g, "Result", y);
        y = txt(g, "Best model as base + summed tier progress + summed enhancer mats.", x, y, C_TEXT);
        // Adds a 4 px gap before the final line; the result is not kept because nothing follows
        // it.
        txt(g, "If combined mats >= threshold => auto tier-up!", x, y + 4, T_MACHINES);
    }

    // 11 UPGRADES 1
    private void pageUpgrades1(GuiGraphicsExtractor g) {
        title(g, "Speed & Efficiency");
        int y = cy0();
        int x = cx();

        y = txt(g, "Two upgrade slots per machine. Effects multiply with each other.", x, y, C_TEXT);
        y += 4;
        y = divider(g, y);
        y = sub(g, "Speed Upgrades", y);
        // Upgrade tiers are listed as icon rows at 11 px per row; the swatch colors darken as the
        // tier rises.
        y = iconRow(g, 0xFF44CC44, "I    80% time  (x1.25 speed)", x, y);
        y = iconRow(g, 0xFF22AA22, "II   65% time  (x1.6  speed)", x, y);
        y = iconRow(g, 0xFF009900, "III  50% time  (x2.0  speed)", x, y);
        y += 2;
        y = txt(g, "Craft: Redstone x4 + Data Shard => Speed I", x, y, C_TEXT2);
        y = txt(g, "Then: Blaze x4 + Speed I => II, Gold Block x4 + II => III", x, y, C_TEXT2);
        y += 6;

        y = divider(g, y);
        y = sub(g, "Efficiency Upgrades", y);
        y = iconRow(g, 0xFF4488FF, "I    80% energy cost", x, y);
        y = iconRow(g, 0xFF2266DD, "II   65% energy cost", x, y);
        y = iconRow(g, 0xFF0044BB, "III  50% energy cost", x, y);
        y += 2;
        txt(g, "Craft: Lapis x4 + prev tier. Cross pattern.", x, y, C_TEXT2);
    }

    // 12 UPGRADES 2
    private void pageUpgrades2(GuiGraphicsExtractor g) {
        title(g, "Yield & Fortune");
        int y = cy0();
        int x = cx();

        // This page starts without an intro paragraph, so the first subheading sits at cy0().
        y = sub(g, "Yield Upgrades  (+output)", y);
        y = iconRow(g, 0xFF44AA44, "I    +50%  output", x, y);
        y = iconRow(g, 0xFF228833, "II   +100% output", x, y);
        y = iconRow(g, 0xFF006622, "III  +200% output", x, y);
        y += 2;
        y = txt(g, "Craft: Gold Ingot x4 + Yield I => II, Diamond x4 + II => III", x, y, C_TEXT2);
        y += 8;

        y = divider(g, y);
        y = sub(g, "Fortune Upgrades  (bonus drops)", y);
        y = iconRow(g, 0xFFCCAA00, "I    33% chance extra drop", x, y);
        y = iconRow(g, 0xFFFFCC00, "II   66% chance extra drop", x, y);
        y = iconRow(g, 0xFFFFEE44, "III  100% guaranteed extra", x, y);
        y += 2;
        y = txt(g, "Craft: Lapis+Gold cross => Fortune I, Emerald x4 + I => II, Diamond x4 + II => III", x, y, C_TEXT2);
        y += 8;
        txt(g, "All upgrades work in: Resource Generator, Enhancer, Copier, Imprinter.", x, y, C_GRAY);
    }

    // 13 QUANTUM 1
    private void pageQuantum1(GuiGraphicsExtractor g) {
        title(g, "Quantum Generator");
        int y = cy0();
        int x = cx();

        y = txt(g, "A powerful multiblock structure that converts trained models into massive FE output.", x, y, C_TEXT);
        y += 4;
        y = divider(g, y);

        y = sub(g, "Components needed", y);
        y = iconRow(g, 0xFF6A8090, "Quantum Frame      x17", x, y);
        y = iconRow(g, 0xFF4080FF, "Quantum Conduit    x4", x, y);
        y = iconRow(g, 0xFF8040FF, "Quantum Generator  x1", x, y);
        y += 6;

        y = sub(g, "3x3x3 Layout  (middle layer)", y);
        // Cells are 11 px with 1 px gaps, so the grid is 3 * 11 + 2 = 35 px wide and is offset
        // (198 - 35) / 2 = 81 px to center it.
        int cs = 11, gx = x + (cw() - 3 * cs - 2) / 2;
        String[][] mid = {{"F", "C", "F"}, {"C", "G", "C"}, {"F", "C", "F"}};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Any letter other than G or C gets the frame color.
                int color = switch (mid[row][col]) {
                    case "G" -> 0xFF8040FF;
                    case "C" -> 0xFF4080FF;
                    default -> 0xFF6A8090;
                };
                g.fill(gx + col * (cs + 1), y + row * (cs + 1),
                        gx + col * (cs + 1) + cs, y + row * (cs + 1) + cs, color);
                // Puts the letter 3 px in and 2 px down inside its cell.
                g.text(font, Component.literal(mid[row][col]),
                        gx + col * (cs + 1) + 3, y + row * (cs + 1) + 2, 0xFFFFFFFF, false);
            }
        }
        // Moves past the three 12 px grid rows plus a 4 px gap, 40 px in all.
        y += 3 * (cs + 1) + 4;
        txt(g, "Top and bottom layers are all Frame blocks. G=Generator, C=Conduit, F=Frame.", x, y, C_TEXT2);
    }

    // 14 QUANTUM 2
    private void pageQuantum2(GuiGraphicsExtractor g) {
        title(g, "Quantum Generator");
        int y = cy0();
        int x = cx();

        // A text-only page: four subheadings, each followed by a wrapped paragraph and a fixed
        // gap.
        y = sub(g, "Energy input", y);
        y = txt(g, "Connect cables to any Quantum Conduit. All 4 conduits proxy energy to the controller.", x, y, C_TEXT);
        y += 8;

        y = sub(g, "Opening the GUI", y);
        y = txt(g, "The Generator block is buried in the center. Right-click any Frame or Conduit in the structure to open the GUI!", x, y, C_TEXT);
        y += 8;

        y = sub(g, "Activation", y);
        y = txt(g, "Insert Tier 1+ trained models through the GUI, then supply energy.", x, y, C_TEXT);
        y += 8;

        y = sub(g, "Output (FE/tick)", y);
        y = txt(g, "Scales with model count and tier. Tier 5 models produce significantly more power.", x, y, C_TEXT);
        y += 4;
        txt(g, "Best efficiency: use high-tier models with Speed + Efficiency upgrades.", x, y, T_QUANTUM);
    }

    // 15 TIPS
    private void pageTips(GuiGraphicsExtractor g) {
        title(g, "Tips & Tricks");
        int y = cy0();
        int x = cx();

        String[][] tips = {
                {"Bootstrap", "Train your first Data Model early \u2014 Shards unlock everything!"},
                {"Template", "One template -> unlimited model copies via Imprinter."},
                {"Condenser", "Merge 5 models: their enhancer mats combine, can auto-tier!"},
                {"Best combo", "Speed III + Efficiency III = 50% time AND 50% energy."},
                {"Quantum GUI", "Right-click any Frame/Conduit to open the hidden Generator."},
                {"Enh. mats", "Remove model from Enhancer, reinsert later to resume."},
                {"Wafer tip", "4 Shards + 4 Gold Nuggets = 4 Wafers. Stock up!"},
                {"No mismatch", "Imprinter stops if model already matches template \u2014 safe!"},
        };

        for (String[] tip : tips) {
            // A tip needs 20 px: a 10 px header plus at least one body line. A tip that fails this
            // test is dropped whole, together with every tip after it, though a body that wraps
            // onto more lines can still be cut off by txt.
            if (y + 20 > cyMax()) break;
            int theme = T_TIPS;
            // The side bar is 19 px tall, covering the header and the first body line only.
            g.fill(x, y, x + 2, y + 19, theme);
            // Shades the header row with the tips color at alpha 0x22.
            g.fill(x + 2, y, x + cw() - 2, y + 10, 0x22000000 | (theme & 0x00FFFFFF));
            g.text(font, Component.literal(tip[0] + ":"), x + 5, y, theme, false);
            y += 10;
            // The body is indented 5 px, so txt wraps it to 193 px; the two leading spaces count
            // as part of the first word's width.
            y = txt(g, "  " + tip[1], x + 5, y, C_TEXT);
            y += 2;
        }
    }

}
