// Stand-in for the host API (JEI plugin API); holds only what the mod and the stand-in runtime use.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder add(ItemStack stack);
}
