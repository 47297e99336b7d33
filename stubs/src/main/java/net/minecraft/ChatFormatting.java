// Stand-in for the host API (Minecraft): chat colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), WHITE(0xFFFFFF), YELLOW(0xFFFF55), GREEN(0x55FF55),
    AQUA(0x55FFFF), GOLD(0xFFAA00), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public Integer getColor() { return color; }
}
