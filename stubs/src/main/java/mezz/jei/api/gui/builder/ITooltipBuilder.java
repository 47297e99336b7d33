// Stand-in for the host API (JEI plugin API); holds only what the mod and the stand-in runtime use.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.Component;

public interface ITooltipBuilder {
    void add(Component line);
}
