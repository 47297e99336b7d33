// Stand-in for the JEI runtime: runs a plugin's registration, lays out, draws and tooltips recipes.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class StandInJei implements IRecipeCategoryRegistration, IRecipeRegistration,
        IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {

    /** Colour of the 16x16 square that stands in for a drawn item. */
    public static final int ITEM_COLOR = 0xFF8B8B8B;

    private final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<ItemStack>> stations = new LinkedHashMap<>();
    private final Map<Item, List<Component>> info = new LinkedHashMap<>();

    /** Runs the plugin's three registration calls in JEI's order. */
    public StandInJei load(IModPlugin plugin) {
        plugin.registerCategories(this);
        plugin.registerRecipes(this);
        plugin.registerRecipeCatalysts(this);
        return this;
    }

    // Registration

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        // Unlike JEI, which renders the item, the drawable only fills a 16x16 square of
        // ITEM_COLOR, or nothing for an empty stack; the copy keeps later changes to the passed
        // stack from showing.
        ItemStack shown = stack.copy();
        return (g, x, y) -> {
            if (!shown.isEmpty()) g.fill(x, y, x + 16, y + 16, ITEM_COLOR);
        };
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            IRecipeType<?> type = category.getRecipeType();
            if (categories.containsKey(type))
                throw new IllegalStateException("Duplicate recipe category for " + type.getUid());
            categories.put(type, category);
        }
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> type, List<T> added) {
        if (!categories.containsKey(type))
            throw new IllegalStateException("No recipe category registered for " + type.getUid());
        for (T recipe : added) {
            if (!type.getRecipeClass().isInstance(recipe))
                throw new IllegalArgumentException("Recipe " + recipe + " is not a " + type.getRecipeClass());
        }
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component... lines) {
        info.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).addAll(List.of(lines));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> type, ItemLike... added) {
        List<ItemStack> list = stations.computeIfAbsent(type, t -> new ArrayList<>());
        for (ItemLike station : added) list.add(new ItemStack(station));
    }

    // Read-only views

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<IRecipeCategory<T>> category(IRecipeType<T> type) {
        return Optional.ofNullable((IRecipeCategory<T>) categories.get(type));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(IRecipeType<T> type) {
        return Collections.unmodifiableList((List<T>) recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> craftingStations(IRecipeType<?> type) {
        return Collections.unmodifiableList(stations.getOrDefault(type, List.of()));
    }

    public List<Component> info(ItemLike item) {
        return Collections.unmodifiableList(info.getOrDefault(item.asItem(), List.of()));
    }

    public Map<Item, List<Component>> info() {
        Map<Item, List<Component>> copy = new LinkedHashMap<>();
        info.forEach((item, lines) -> copy.put(item, List.copyOf(lines)));
        return Collections.unmodifiableMap(copy);
    }

    // Showing recipes

    /** Lays the recipe out through the category's setRecipe, with no focus. */
    public <T> Layout layout(IRecipeCategory<T> category, T recipe) {
        Layout layout = new Layout();
        // JEI passes the current focus when it lays out a recipe; here the focus is always
        // IFocusGroup.EMPTY.
        category.setRecipe(layout.builder, recipe, IFocusGroup.EMPTY);
        return layout;
    }

    /** Draws the recipe on a category-sized canvas: each slot's first stack, then category.draw. */
    public <T> GuiGraphicsExtractor draw(IRecipeCategory<T> category, T recipe) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(category.getWidth(), category.getHeight());
        Layout layout = layout(category, recipe);
        for (Slot slot : layout.slots()) {
            // Only each slot's first stack is drawn, where JEI cycles through a slot's stacks over
            // time.
            if (!slot.stacks().isEmpty()) createDrawableItemStack(slot.stacks().get(0)).draw(g, slot.x(), slot.y());
        }
        // The mouse position passed to category.draw is always 0, 0 here, not the real pointer
        // position.
        category.draw(recipe, layout, g, 0, 0);
        return g;
    }

    /** The lines the category's getTooltip adds with the mouse at the given point. */
    public <T> List<Component> tooltip(IRecipeCategory<T> category, T recipe, double mouseX, double mouseY) {
        List<Component> lines = new ArrayList<>();
        category.getTooltip(lines::add, recipe, layout(category, recipe), mouseX, mouseY);
        return Collections.unmodifiableList(lines);
    }

    /** One slot of a laid-out recipe: its role, position and the stacks added to it, in order. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {}

    /** A laid-out recipe: its slots in the order the category added them. */
    public static final class Layout implements IRecipeSlotsView {
        private final List<Slot> slots = new ArrayList<>();
        private final IRecipeLayoutBuilder builder = (role, x, y) -> {
            List<ItemStack> stacks = new ArrayList<>();
            slots.add(new Slot(role, x, y, Collections.unmodifiableList(stacks)));
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder add(ItemStack stack) {
                    stacks.add(stack);
                    return this;
                }
            };
        };

        public List<Slot> slots() {
            return Collections.unmodifiableList(slots);
        }

        public List<Slot> slots(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role() == role).toList();
        }
    }
}
