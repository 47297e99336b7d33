// Stand-in for the host API (JEI plugin API); holds only what the mod and the stand-in runtime use.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
