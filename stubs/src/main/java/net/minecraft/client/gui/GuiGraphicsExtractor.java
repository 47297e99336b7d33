// Stand-in for the host API: GUI drawing that paints onto an image and keeps the texts drawn.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static final Map<String, BufferedImage> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final Graphics2D g2;
    private final List<String> texts = new ArrayList<>();
    private final List<Rectangle> textBounds = new ArrayList<>();
    private int tx, ty;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g2 = image.createGraphics();
        g2.setComposite(AlphaComposite.SrcOver);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setFont(AWT_FONT);
    }

    /** Moves the origin of all later drawing by dx, dy. */
    public void translate(int dx, int dy) { tx += dx; ty += dy; }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int l = Math.min(x1, x2), r = Math.max(x1, x2), t = Math.min(y1, y2), b = Math.max(y1, y2);
        if (l == r || t == b) return;
        g2.setColor(new Color(argb, true));
        g2.fillRect(l + tx, t + ty, r - l, b - t);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        texts.add(s);
        // Each text call records its string and a box sized by the stub Font, 6 px per code point
        // and 9 px tall, which texts() and textBounds() expose; the game keeps no such record.
        textBounds.add(new Rectangle(x + tx, y + ty, font.width(s), font.lineHeight));
        Integer own = text.getColor();
        int color = own != null ? (argb & 0xFF000000) | (own & 0xFFFFFF) : argb;
        if (shadow) {
            int dark = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            drawChars(s, x + 1, y + 1, dark);
        }
        drawChars(s, x, y, color);
    }

    /** Each character in its own 6 px cell, the same pitch Font.width measures; 7 px above the baseline. */
    private void drawChars(String s, int x, int y, int argb) {
        g2.setColor(new Color(argb, true));
        int cx = x + tx, base = y + ty + 7;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            // Glyphs come from the AWT monospaced font at size 8 rather than the game's own font.
            if (!Character.isWhitespace(cp)) g2.drawString(new String(Character.toChars(cp)), cx, base);
            cx += 6;
        }
    }

    public List<String> texts() { return Collections.unmodifiableList(texts); }

    /** Where each of texts() was drawn, in the same order. */
    public List<Rectangle> textBounds() { return Collections.unmodifiableList(textBounds); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        BufferedImage tex = texture(texture);
        // u, v and the region are in units of the declared texture size; scale them to the real image.
        double sx = (double) tex.getWidth() / textureWidth, sy = (double) tex.getHeight() / textureHeight;
        int u1 = (int) Math.round(u * sx), v1 = (int) Math.round(v * sy);
        int u2 = (int) Math.round((u + width) * sx), v2 = (int) Math.round((v + height) * sy);
        int dx = x + tx, dy = y + ty;
        g2.drawImage(tex, dx, dy, dx + width, dy + height, u1, v1, u2, v2, null);
    }

    private static BufferedImage texture(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        // A missing or unreadable texture throws here, where the game falls back to its
        // missing-texture image.
        return TEXTURES.computeIfAbsent(path, p -> {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = GuiGraphicsExtractor.class.getClassLoader();
            try (InputStream in = cl.getResourceAsStream(p)) {
                if (in == null) throw new IllegalStateException("Missing texture: " + p);
                BufferedImage img = ImageIO.read(in);
                if (img == null) throw new IllegalStateException("Unreadable texture: " + p);
                return img;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read texture " + p, e);
            }
        });
    }

    public BufferedImage image() { return image; }

    public void saveAs(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }
}
