// Stand-in for the host API: the client singleton with its player, level, font, screen and GUI size.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Font font = new Font();
    public Player player;
    public Level level;
    public Screen screen;
    /** Scaled GUI size that screens are initialised with. */
    public int width = Integer.getInteger("guiWidth", 480);
    public int height = Integer.getInteger("guiHeight", 270);

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(width, height);
    }
}
