/*
 * The test drives the machines in a fresh world for each test: it places blocks, ticks the level
 * by hand, opens menus through a player use, and draws screens to read their text. The first test
 * checks that an infinite energy source charges all six neighbours at their own rates. The others
 * take the resource generator, model enhancer and data copier through full runs, including refused
 * inserts and paused progress. The helpers train a model by mining iron ore with it in the off
 * hand, click stacks into slots, read energy through the block capability, and total an item
 * across a container.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;

import ru.tordaria.predictedresources.block.ModelEnhancerBlockEntity;
import ru.tordaria.predictedresources.block.ResourceGeneratorBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.menu.DataCopierMenu;
import ru.tordaria.predictedresources.menu.ModelEnhancerMenu;
import ru.tordaria.predictedresources.menu.ResourceGeneratorMenu;
import ru.tordaria.predictedresources.screen.DataCopierScreen;
import ru.tordaria.predictedresources.screen.ModelEnhancerScreen;
import ru.tordaria.predictedresources.screen.ResourceGeneratorScreen;

class MachinesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own world and
     * player.
     */
    private final World w = new World();
    private final Item ingot = World.item("minecraft:iron_ingot");

    @Test
    void infiniteEnergySourceFillsEveryMachineBesideItEachTick() {
        BlockPos source = w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 0, 70, 0);
        List<Block> machines = List.of(PredictedResources.RESOURCE_GENERATOR.get(), PredictedResources.MODEL_ENHANCER.get(),
                PredictedResources.DATA_COPIER.get(), PredictedResources.MODEL_IMPRINTER.get(),
                PredictedResources.DATA_CONDENSER.get(), PredictedResources.QUANTUM_GENERATOR.get());
        // These are the expected per-tick gains, in the same order as machines, which is also the
        // order of Direction.values().
        int[] perTick = {2_000, 10_000, 50_000, 50_000, 50_000, 100_000};
        // Direction.values() gives the six faces, so every side of the source gets one machine.
        // Flag 3 is the usual update-and-notify flag.
        for (int i = 0; i < 6; i++) w.level.setBlock(source.relative(Direction.values()[i]), machines.get(i).defaultBlockState(), 3);
        // A generator two blocks away touches no face of the source, so it must stay at zero
        // energy.
        BlockPos apart = w.place(PredictedResources.RESOURCE_GENERATOR.get(), 2, 70, 0);
        for (int t = 1; t <= 2; t++) {
            w.level.tick();
            // After t ticks each neighbour holds t times its rate. For example, the enhancer reads
            // 10,000 after the first tick and 20,000 after the second.
            for (int i = 0; i < 6; i++) assertEquals(t * perTick[i], energy(source.relative(Direction.values()[i])), machines.get(i).toString());
        }
        assertEquals(0, energy(apart));
    }

    @Test
    void resourceGeneratorTakesFullModelsAndMakesIronShardsAndNuggetsFasterWithSpeed() {
        BlockPos pos = w.place(PredictedResources.RESOURCE_GENERATOR.get(), 0, 64, 1);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 0, 65, 1);
        // One tick lets the source charge the generator to 2000 before the screen is read.
        w.level.tick();
        ResourceGeneratorMenu menu = open(pos);
        Screen screen = assertInstanceOf(ResourceGeneratorScreen.class, Minecraft.getInstance().screen);
        // The stored 2000 is shown out of 100000, and while the model slot is still empty the
        // screen shows "-".
        assertTrue(World.draw(screen).containsAll(List.of("2000 / 100000", "-")));
        GuiGraphicsExtractor g = World.render(screen);
        Rectangle title = g.textBounds().get(g.texts().indexOf("Resource Generator"));
        // No other drawn text box may overlap the title's bounds.
        assertTrue(g.textBounds().stream().noneMatch(b -> b != title && b.intersects(title)), g.texts().toString());

        ItemStack speed = new ItemStack(PredictedResources.SPEED_UPGRADE_3.get());
        // The generator refuses an untrained model, an upgrade in the model slot, and ingots in
        // slot 1 or output slot 5. It accepts only a fully trained model.
        assertFalse(put(menu, 0, new ItemStack(PredictedResources.ORE_DATA_MODEL.get())));
        assertFalse(put(menu, 0, speed));
        assertFalse(put(menu, 1, new ItemStack(ingot)));
        assertFalse(put(menu, 5, new ItemStack(ingot)));
        assertTrue(put(menu, 0, ironModel()));

        // 199 ticks is one short of the 200-tick interval, so the output is still empty and
        // progress reads 199 / 200.
        ticks(199);
        Container out = this.<ResourceGeneratorBlockEntity>be(pos).getOutputContainer();
        assertTrue(out.isEmpty());
        List<String> texts = World.draw(screen);
        assertTrue(texts.containsAll(List.of(energy(pos) + " / 100000", "199 / 200", "Tier 1", "Generates:",
                "  1x iron ingot", "  3x iron nugget", " [25%]", "50 FE/t", "Each 200 ticks")), texts.toString());
        // The 200th tick completes the first cycle, which yields one ingot.
        ticks(1);
        assertEquals(1, count(out, ingot));
        // Two more 200-tick cycles bring the total to 3 ingots, and by then one data shard has
        // appeared.
        ticks(400);
        assertEquals(3, count(out, ingot));
        assertEquals(1, count(out, PredictedResources.DATA_SHARD.get()));

        // The upgrade in slot 1 shortens the interval to 100 ticks and raises the draw to 100
        // FE/t, as the next screen check shows.
        assertTrue(put(menu, 1, speed));
        ticks(99);
        assertEquals(3, count(out, ingot));
        assertTrue(World.draw(screen).containsAll(List.of("99 / 100", "100 FE/t", "Each 100 ticks")));
        // 1 + 1700 ticks finish 1 + 17 more cycles, giving 3 + 18 = 21 ingots.
        ticks(1 + 100 * 17);
        assertEquals(21, count(out, ingot));
        assertEquals(7, count(out, PredictedResources.DATA_SHARD.get()));
        Item nugget = World.item("minecraft:iron_nugget");
        int nuggets = count(out, nugget);
        // Nuggets come in threes, so any nonzero multiple of 3 passes.
        assertTrue(nuggets > 0 && nuggets % 3 == 0, "nuggets " + nuggets);

        // Shift-clicking each output slot from 5 to 13 moves every output stack into the player's
        // inventory.
        for (int slot = 5; slot <= 13; slot++) menu.clicked(slot, 0, ClickType.QUICK_MOVE, w.player);
        assertTrue(out.isEmpty());
        assertEquals(21, count(w.player.getInventory(), ingot));
        assertEquals(nuggets, count(w.player.getInventory(), nugget));
    }

    @Test
    void modelEnhancerRaisesTierAfter256IngotsAndResumesAModelTakenOut() {
        BlockPos pos = w.place(PredictedResources.MODEL_ENHANCER.get(), 0, 64, 1);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 0, 65, 1);
        w.level.tick();
        ModelEnhancerMenu menu = open(pos);
        Screen screen = assertInstanceOf(ModelEnhancerScreen.class, Minecraft.getInstance().screen);
        assertTrue(World.draw(screen).contains("← Place trained model"));
        put(menu, 0, ironModel());
        put(menu, 1, new ItemStack(ingot, 64));
        put(menu, 2, new ItemStack(ingot, 64));
        // This is the running total of ingots handed in, used at the end to work out how many the
        // enhancer consumed.
        int supplied = 128;
        // The loop ticks until the model records 25 materials, with a cap of 500 ticks.
        for (int t = 0; t < 500 && DataModel.getEnhMats(menu.getSlot(0).getItem()) < 25; t++) w.level.tick();
        List<String> texts = World.draw(screen);
        // The next tier costs 256 ingots, and 25 of them are shown as 9%.
        assertTrue(texts.containsAll(List.of("Tier 1  →  2", "iron ingot:", "25 / 256", "2.5k FE/t", "770.0k", "Enhancing... 9%")),
                texts.toString());

        // Taking the model out mid-run leaves its progress on the stack: 25 materials and an
        // energy counter of 100.
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        ItemStack model = menu.getCarried();
        assertEquals(25, DataModel.getEnhMats(model));
        assertEquals(100, DataModel.getEnhEnergy(model));
        // With no model in slot 0, the enhancer takes no more ingots, so 128 - 25 = 103 remain.
        ticks(20);
        assertEquals(103, count(this.<ModelEnhancerBlockEntity>be(pos).getMaterialContainer(), ingot));
        assertTrue(World.draw(screen).contains("← Place trained model"));

        // Putting the same stack back resumes its run: two ticks raise the energy counter from 100
        // to 101, and the materials stay at 25.
        assertTrue(put(menu, 0, model));
        ticks(2);
        assertEquals(101, DataModel.getEnhEnergy(menu.getSlot(0).getItem()));
        assertEquals(25, DataModel.getEnhMats(menu.getSlot(0).getItem()));

        // Another model swapped in with one click starts its own run instead of taking over this one.
        ItemStack tier2 = World.model("minecraft:iron_ore", 64 + 64);
        menu.setCarried(tier2);
        // A PICKUP click with a different carried item swaps it with the slot's item, so tier2
        // goes in and the resumed model comes out on the cursor.
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        ticks(2);
        assertEquals(0, DataModel.getEnhEnergy(tier2));
        // The second click swaps them back and leaves tier2 on the cursor, and the following line
        // clears it.
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        menu.setCarried(ItemStack.EMPTY);
        for (int t = 0; t < 1500 && DataModel.getTier(menu.getSlot(0).getItem()) == 1; t++) {
            // Slot 1 is refilled with 64 ingots whenever it runs empty, and supplied counts every
            // ingot handed in.
            if (!menu.getSlot(1).hasItem()) {
                put(menu, 1, new ItemStack(ingot, 64));
                supplied += 64;
            }
            w.level.tick();
        }
        ItemStack done = menu.getSlot(0).getItem();
        assertEquals(2, DataModel.getTier(done));
        assertEquals(0, DataModel.getEnhMats(done));
        // The ingots supplied minus those still in the material container must equal exactly 256.
        // This shows the paused run neither lost nor counted twice any of its materials.
        assertEquals(256, supplied - count(menu.getSlot(1).container, ingot));
    }

    @Test
    void dataCopierCopiesModelOntoBlankTemplateUsingOneWaferAndShowsMissingInputs() {
        BlockPos pos = w.place(PredictedResources.DATA_COPIER.get(), 0, 64, 1);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 0, 65, 1);
        DataCopierMenu menu = open(pos);
        Screen screen = assertInstanceOf(DataCopierScreen.class, Minecraft.getInstance().screen);
        w.level.tick();
        assertTrue(World.draw(screen).contains("Insert a trained Data Model"));
        ItemStack model = ironModel();
        ItemStack original = model.copy();
        put(menu, 0, model);
        w.level.tick();
        assertTrue(World.draw(screen).contains("Insert a blank Model Template"));
        put(menu, 1, new ItemStack(PredictedResources.MODEL_TEMPLATE.get()));
        w.level.tick();
        assertTrue(World.draw(screen).contains("Insert a Data Wafer"));
        // Three wafers go in so that the use of a single wafer can be checked.
        put(menu, 2, new ItemStack(PredictedResources.DATA_WAFER.get(), 3));

        // The copy finishes 201 ticks after the wafer goes in: the model is still present after
        // 101 + 99 ticks and gone after one more.
        ticks(101);
        assertTrue(World.draw(screen).contains("Imprinting... 50%"));
        ticks(99);
        assertTrue(menu.getSlot(0).hasItem());
        ticks(1);
        assertFalse(menu.getSlot(0).hasItem());
        // One wafer out of three is used.
        assertEquals(2, menu.getSlot(2).getItem().getCount());
        ItemStack template = menu.getSlot(1).getItem();
        // The template is compared with the copy taken before insertion, because the model itself
        // leaves slot 0 when the copy is done.
        assertTrue(ModelTemplate.matchesModel(template, original));
        assertEquals("minecraft:iron_ore", ModelTemplate.getModelType(template));
        w.level.tick();
        assertTrue(World.draw(screen).contains("Insert a trained Data Model"));
        put(menu, 0, ironModel());
        w.level.tick();
        // A template that already carries data is not copied onto again, and the screen says so.
        assertTrue(World.draw(screen).contains("Template already has data"));
    }

    private ItemStack ironModel() {
        ItemStack model = new ItemStack(PredictedResources.ORE_DATA_MODEL.get());
        w.player.setItemInHand(InteractionHand.OFF_HAND, model);
        // Each pass places iron ore at the same spot and breaks it, and 64 breaks with the model
        // in the off hand make it full.
        for (int i = 0; i < 64; i++) w.player.breakBlock(w.place(World.block("minecraft:iron_ore"), 5, 64, 5));
        w.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertTrue(DataModel.isFull(model));
        return model;
    }

    @SuppressWarnings("unchecked")
    private <M extends AbstractContainerMenu> M open(BlockPos pos) {
        // Using the block with the main hand opens its menu, as a right-click in game would.
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        return (M) w.player.containerMenu;
    }

    /** Clicks the stack into the slot; whether the slot took it. */
    private boolean put(AbstractContainerMenu menu, int slot, ItemStack stack) {
        menu.setCarried(stack);
        menu.clicked(slot, 0, ClickType.PICKUP, w.player);
        // An empty cursor after the click means the slot took the whole stack.
        boolean taken = menu.getCarried().isEmpty();
        // Clearing the cursor keeps a refused stack from carrying over into the next click.
        menu.setCarried(ItemStack.EMPTY);
        return taken;
    }

    @SuppressWarnings("unchecked")
    private <T> T be(BlockPos pos) {
        return (T) w.level.getBlockEntity(pos);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) w.level.tick();
    }

    private int energy(BlockPos pos) {
        // The energy capability is read with no side given. The long amount is narrowed to int,
        // and the values in these tests fit.
        return (int) w.level.getCapability(Capabilities.Energy.BLOCK, pos, null).getAmountAsLong();
    }

    private static int count(Container c, Item item) {
        int n = 0;
        // The count is summed over every slot, so one item split across several stacks is added
        // together.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item)) n += c.getItem(i).getCount();
        return n;
    }

}
