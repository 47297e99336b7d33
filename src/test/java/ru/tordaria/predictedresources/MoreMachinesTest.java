/*
 * Builds machines in a World, powers them with an infinite energy source, opens their menus by
 * right-click, and drives them with slot clicks and level ticks. Assertions read slot contents,
 * item data and the texts the open screen draws, so both the machine logic and its status lines
 * are covered. The quantum generator is assembled as a 3x3x3 structure by buildQuantum. The
 * save-and-break test uses parts and state to compare a machine's synced data and held items
 * before and after reloading or breaking it.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import ru.tordaria.predictedresources.block.DataCondenserBlockEntity;
import ru.tordaria.predictedresources.block.DataCopierBlockEntity;
import ru.tordaria.predictedresources.block.ModelEnhancerBlockEntity;
import ru.tordaria.predictedresources.block.ModelImprinterBlockEntity;
import ru.tordaria.predictedresources.block.QuantumGeneratorBlockEntity;
import ru.tordaria.predictedresources.block.ResourceGeneratorBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.menu.QuantumGeneratorMenu;
import ru.tordaria.predictedresources.screen.DataCondenserScreen;
import ru.tordaria.predictedresources.screen.ModelImprinterScreen;
import ru.tordaria.predictedresources.screen.QuantumGeneratorScreen;

class MoreMachinesTest {
    private final World w = new World();

    @Test
    void imprinterWritesTemplateOntoBlankModelOfSameKindAndReportsMismatch() {
        BlockPos pos = w.place(PredictedResources.MODEL_IMPRINTER.get(), 1, 64, 0);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 2, 64, 0);
        open(pos);
        assertInstanceOf(ModelImprinterScreen.class, Minecraft.getInstance().screen);
        put(0, World.model("minecraft:gold_ore", 64));
        put(1, template(World.model("minecraft:iron_ore", 64 + 64 + 3)));
        put(2, new ItemStack(PredictedResources.DATA_WAFER.get(), 2));
        tick(1);
        assertTrue(screenTexts().contains("Model type doesn't match template"), screenTexts().toString());

        take(0);
        put(0, new ItemStack(PredictedResources.ORE_DATA_MODEL.get()));
        // After 51 ticks the screen reads 50%, and 50 more complete the copy.
        tick(51);
        assertTrue(screenTexts().contains("Imprinting... 50%"), screenTexts().toString());
        tick(50);
        ItemStack made = slot(0);
        assertEquals("minecraft:iron_ore", DataModel.getOreType(made));
        assertEquals(64, DataModel.getProgress(made));
        assertEquals(2, DataModel.getTier(made));
        assertEquals(3, DataModel.getTierProgress(made));
        assertEquals("minecraft:iron_ore", ModelTemplate.getModelType(slot(1)));
        assertEquals(1, slot(2).getCount());
        tick(1);
        assertTrue(screenTexts().contains("Model already matches template"), screenTexts().toString());
    }

    @Test
    void condenserMergesFullModelsOfOneTypeAndShowsWhyItWaits() {
        BlockPos pos = w.place(PredictedResources.DATA_CONDENSER.get(), 1, 64, 0);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 2, 64, 0);
        open(pos);
        assertInstanceOf(DataCondenserScreen.class, Minecraft.getInstance().screen);
        put(0, World.model("minecraft:iron_ore", 64 + 64 + 10));
        assertStatus("Need at least 2 trained models");
        put(1, World.model("minecraft:gold_ore", 64));
        assertStatus("All models must be the same type");
        take(1);
        put(1, World.model("minecraft:iron_ore", 10));
        assertStatus("All models must be trained (tier 1+)");
        take(1);
        put(1, World.model("minecraft:iron_ore", 64 + 20));
        put(2, World.model("minecraft:iron_ore", 64 + 5));
        tick(301);
        ItemStack out = slot(5);
        assertEquals("minecraft:iron_ore", DataModel.getOreType(out));
        assertEquals(2, DataModel.getTier(out));
        assertEquals(35, DataModel.getTierProgress(out));
        for (int i = 0; i < 5; i++) assertTrue(slot(i).isEmpty());
    }

    @Test
    void quantumGeneratorFormsRunsThroughConduitPowerAndUnformsWhenAFrameBreaks() {
        BlockPos ctrl = buildQuantum(0, 64, 4);
        // Conduit (1, 64, 4) is the +x neighbour of the controller, between it and the energy
        // source at x + 2; frame (1, 65, 5) is a corner of the cube.
        BlockPos conduit = new BlockPos(1, 64, 4), frame = new BlockPos(1, 65, 5);
        QuantumGeneratorBlockEntity be = (QuantumGeneratorBlockEntity) w.level.getBlockEntity(ctrl);
        tick(39);
        assertFalse(be.isFormed());
        assertNull(w.level.getCapability(Capabilities.Energy.BLOCK, conduit, null));
        assertEquals(InteractionResult.PASS, w.player.useItemOn(InteractionHand.MAIN_HAND, frame));
        assertNull(w.player.containerMenu);

        tick(3);
        assertTrue(be.isFormed());
        assertSame(be.getEnergyHandler(), w.level.getCapability(Capabilities.Energy.BLOCK, conduit, null));
        assertTrue(be.getEnergyHandler().getAmountAsInt() > 0);
        open(frame);
        assertInstanceOf(QuantumGeneratorMenu.class, w.player.containerMenu);
        assertInstanceOf(QuantumGeneratorScreen.class, Minecraft.getInstance().screen);
        put(0, World.model("minecraft:iron_ore", 64));
        put(1, World.model("minecraft:nether_quartz_ore", 64));
        tick(100);
        assertEquals("1 minecraft:iron_block", slot(11).toString());
        // Quartz has no nine-item block form: 2 quartz a cycle come as 18 quartz.
        assertEquals("18 minecraft:quartz", slot(12).toString());
        assertTrue(screenTexts().contains("■ Active"), screenTexts().toString());
        tick(100);
        assertEquals("2 minecraft:iron_block", slot(11).toString());

        w.player.breakBlock(frame);
        tick(40);
        assertFalse(be.isFormed());
        assertTrue(screenTexts().contains("✗ Structure incomplete"), screenTexts().toString());
        tick(100);
        assertEquals("2 minecraft:iron_block", slot(11).toString());
    }

    @Test
    void machinesKeepStateThroughSaveAndLoadAndSpillWhenBroken() {
        ItemStack iron = World.model("minecraft:iron_ore", 64);
        List<BlockPos> machines = new ArrayList<>(List.of(
                machine(PredictedResources.RESOURCE_GENERATOR.get(), 0, iron.copy(), new ItemStack(PredictedResources.SPEED_UPGRADE_3.get())),
                machine(PredictedResources.MODEL_ENHANCER.get(), 4, iron.copy(), new ItemStack(World.item("minecraft:iron_ingot"), 64)),
                machine(PredictedResources.DATA_COPIER.get(), 8, iron.copy(), new ItemStack(PredictedResources.MODEL_TEMPLATE.get()),
                        new ItemStack(PredictedResources.DATA_WAFER.get(), 2)),
                machine(PredictedResources.DATA_CONDENSER.get(), 12, iron.copy(), World.model("minecraft:iron_ore", 70)),
                machine(null, 16, iron.copy(), new ItemStack(PredictedResources.YIELD_UPGRADE_1.get()))));
        tick(100);
        // An imprint finishes within about 100 ticks, so the imprinter is added afterwards and
        // given only 50, leaving it mid-copy like the others.
        machines.add(machine(PredictedResources.MODEL_IMPRINTER.get(), 20, new ItemStack(PredictedResources.ORE_DATA_MODEL.get()),
                template(iron), new ItemStack(PredictedResources.DATA_WAFER.get())));
        tick(50);
        for (BlockPos pos : machines) {
            BlockEntity be = w.level.getBlockEntity(pos);
            ContainerData data = (ContainerData) parts(be).get(0);
            // A positive sum of indices 0 and 1 means stored energy whichever half carries it, and
            // index 4 must show a job underway.
            assertTrue(data.get(0) + data.get(1) > 0 && data.get(4) > 0, be.getClass().getSimpleName());
            List<String> before = state(be);
            // A new block entity from the block's own factory, loaded from the saved tag, shows
            // whether saving and loading keep all of the state.
            BlockEntity fresh = ((EntityBlock) be.getBlockState().getBlock()).newBlockEntity(pos, be.getBlockState());
            fresh.loadWithComponents(be.saveWithoutMetadata());
            assertEquals(before, state(fresh));

            int dropped = w.level.droppedItems.size();
            w.player.breakBlock(pos);
            List<String> spilled = new ArrayList<>();
            w.level.droppedItems.subList(dropped, w.level.droppedItems.size()).forEach(s -> spilled.add(s.toString()));
            // The first four state entries are data values; the rest are the item stacks, which
            // are what breaking must spill.
            List<String> items = new ArrayList<>(before.subList(4, before.size()));
            items.sort(null);
            spilled.sort(null);
            assertEquals(items, spilled, be.getClass().getSimpleName());
        }
        List<String> outputs = w.level.droppedItems.stream().map(ItemStack::toString).toList();
        // Among all drops there must be an iron ingot and two iron blocks, outputs made during the
        // run besides the inputs.
        assertTrue(outputs.contains("1 minecraft:iron_ingot") && outputs.contains("2 minecraft:iron_block"), outputs.toString());
    }

    @Test
    void idleMachinesMarkThemselvesChangedWhenAPlayerOrEnergyChangesThem() {
        List<Block> machines = List.of(PredictedResources.RESOURCE_GENERATOR.get(), PredictedResources.MODEL_ENHANCER.get(),
                PredictedResources.DATA_COPIER.get(), PredictedResources.MODEL_IMPRINTER.get(),
                PredictedResources.DATA_CONDENSER.get(), PredictedResources.QUANTUM_GENERATOR.get());
        for (int i = 0; i < machines.size(); i++) {
            BlockPos pos = w.place(machines.get(i), 4 * i, 64, 0);
            BlockEntity be = w.level.getBlockEntity(pos);
            open(pos);
            be.saveWithoutMetadata();
            w.player.getInventory().setItem(9, machines.get(i) == PredictedResources.DATA_CONDENSER.get()
                    ? World.model("minecraft:iron_ore", 64) : new ItemStack(PredictedResources.SPEED_UPGRADE_1.get()));
            // The quick move from slots.size() - 36 must empty inventory slot 9, so the player's
            // slots come last in these menus, main inventory first.
            w.player.containerMenu.clicked(w.player.containerMenu.slots.size() - 36, 0, ClickType.QUICK_MOVE, w.player);
            assertTrue(be.isChanged() && w.player.getInventory().getItem(9).isEmpty(), be.getClass().getSimpleName());
            be.saveWithoutMetadata();
            // Committing the root transaction applies the one-unit insert before the transaction
            // closes.
            try (Transaction t = Transaction.openRoot()) {
                w.level.getCapability(Capabilities.Energy.BLOCK, pos, null).insert(1, t);
                t.commit();
            }
            assertTrue(be.isChanged(), be.getClass().getSimpleName());
        }
    }

    /**
     * With a null block, buildQuantum builds the quantum generator together with its own energy
     * source; any other block gets an infinite source on top at (x, 65, 0). Each item goes to
     * inventory slot 9 + k and is quick-moved from menu index size - 36 + k. The inventory slot
     * must end empty, so the machine has to take the whole stack.
     */
    private BlockPos machine(Block block, int x, ItemStack... items) {
        BlockPos pos = block == null ? buildQuantum(x, 64, 0) : w.place(block, x, 64, 0);
        if (block != null) w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), x, 65, 0);
        open(pos);
        AbstractContainerMenu menu = w.player.containerMenu;
        for (int k = 0; k < items.length; k++) {
            w.player.getInventory().setItem(9 + k, items[k]);
            menu.clicked(menu.slots.size() - 36 + k, 0, ClickType.QUICK_MOVE, w.player);
            assertTrue(w.player.getInventory().getItem(9 + k).isEmpty(), items[k].toString());
        }
        return pos;
    }

    /**
     * Fills the 26 positions around the controller: the four horizontal neighbours in its layer
     * (dy 0 with dx or dz 0) become conduits, the other 22 frames. An infinite energy source at x
     * + 2 touches the +x conduit, and the controller is placed last at the centre.
     */
    private BlockPos buildQuantum(int x, int y, int z) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dy != 0 || dz != 0)
                        w.place(dy == 0 && (dx == 0 || dz == 0) ? PredictedResources.QUANTUM_CONDUIT.get()
                                : PredictedResources.QUANTUM_FRAME.get(), x + dx, y + dy, z + dz);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), x + 2, y, z);
        return w.place(PredictedResources.QUANTUM_GENERATOR.get(), x, y, z);
    }

    /**
     * Returns the ContainerData first and then the machine's containers in a fixed per-type order;
     * any other block entity is cast to the quantum generator.
     */
    private static List<Object> parts(BlockEntity be) {
        if (be instanceof ResourceGeneratorBlockEntity b)
            return List.of(b.createContainerData(), b.getModelContainer(), b.getUpgradeContainer(), b.getOutputContainer());
        if (be instanceof ModelEnhancerBlockEntity b)
            return List.of(b.createContainerData(), b.getModelContainer(), b.getMaterialContainer(), b.getUpgradeContainer());
        if (be instanceof DataCopierBlockEntity b) return List.of(b.createContainerData(), b.getContainer(), b.getUpgradeContainer());
        if (be instanceof ModelImprinterBlockEntity b) return List.of(b.createContainerData(), b.getContainer(), b.getUpgradeContainer());
        if (be instanceof DataCondenserBlockEntity b) return List.of(b.createContainerData(), b.getInputContainer(), b.getOutputContainer());
        QuantumGeneratorBlockEntity b = (QuantumGeneratorBlockEntity) be;
        return List.of(b.createContainerData(), b.getModelContainer(), b.getUpgradeContainer(), b.getOutputContainer());
    }

    /** Energy halves, progress and the run flag (formed flag for the generator), then every item held. */
    private static List<String> state(BlockEntity be) {
        List<Object> parts = parts(be);
        ContainerData data = (ContainerData) parts.get(0);
        List<String> s = new ArrayList<>();
        // Each entry is written as index=value, so a differing list names the field that changed.
        for (int i : new int[]{0, 1, 4, be instanceof QuantumGeneratorBlockEntity ? 6 : 5}) s.add(i + "=" + data.get(i));
        // The casts expect every container from parts to be a SimpleContainer; empty slots are
        // skipped, so only held stacks, in slot order, follow the four data entries.
        for (Object c : parts.subList(1, parts.size()))
            for (int i = 0; i < ((SimpleContainer) c).getContainerSize(); i++)
                if (!((SimpleContainer) c).getItem(i).isEmpty()) s.add(((SimpleContainer) c).getItem(i).toString());
        return s;
    }

    /**
     * Copies the model's type, progress, tier and enhancing into a new template through
     * imprintFrom.
     */
    private static ItemStack template(ItemStack model) {
        ItemStack t = new ItemStack(PredictedResources.MODEL_TEMPLATE.get());
        ModelTemplate.imprintFrom(t, model);
        return t;
    }

    private void open(BlockPos pos) {
        // The main-hand right click must return SUCCESS; callers then use the server menu and the
        // client screen it opened.
        assertEquals(InteractionResult.SUCCESS, w.player.useItemOn(InteractionHand.MAIN_HAND, pos));
    }

    /**
     * A PICKUP click with a carried stack puts it into the slot; the cursor must be empty
     * afterwards, so a refused or partly taken stack fails, naming the slot and stack.
     */
    private void put(int slot, ItemStack stack) {
        w.player.containerMenu.setCarried(stack);
        w.player.containerMenu.clicked(slot, 0, ClickType.PICKUP, w.player);
        assertTrue(w.player.containerMenu.getCarried().isEmpty(), "slot " + slot + " refused " + stack);
    }

    /**
     * Picks the slot's stack onto the cursor and then discards it rather than returning it to the
     * inventory.
     */
    private void take(int slot) {
        w.player.containerMenu.clicked(slot, 0, ClickType.PICKUP, w.player);
        w.player.containerMenu.setCarried(ItemStack.EMPTY);
    }

    private ItemStack slot(int slot) {
        return w.player.containerMenu.getSlot(slot).getItem();
    }

    /**
     * Each call ticks the whole level once, so counts in the tests are game ticks.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) w.level.tick();
    }

    /**
     * The tick comes first so the status reflects the slot change just made before the screen is
     * drawn.
     */
    private void assertStatus(String status) {
        tick(1);
        assertTrue(screenTexts().contains(status), screenTexts().toString());
    }

    /**
     * Reads the current client screen, so a menu must have been opened before.
     */
    private List<String> screenTexts() {
        return World.draw(Minecraft.getInstance().screen);
    }
}
