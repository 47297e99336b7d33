// Stand-in for the host API (JEI plugin API); holds only what the mod and the stand-in runtime use.
package mezz.jei.api.recipe.types;

import java.util.Objects;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    static <T> IRecipeType<T> create(Identifier uid, Class<? extends T> recipeClass) {
        return new RecipeType<>(Objects.requireNonNull(uid), Objects.requireNonNull(recipeClass));
    }

    Identifier getUid();

    Class<? extends T> getRecipeClass();
}

record RecipeType<T>(Identifier uid, Class<? extends T> recipeClass) implements IRecipeType<T> {
    @Override
    public Identifier getUid() {
        return uid;
    }

    @Override
    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }
}
