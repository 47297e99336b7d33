// Stand-in for the host API (JEI plugin API); holds only what the mod and the stand-in runtime use.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    void draw(GuiGraphicsExtractor guiGraphics, int x, int y);
}
