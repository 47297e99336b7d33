/*
 * Drives data models, their menu and screen, item tooltips and the guide book through a World,
 * which holds a level, a server player and the loaded mod. Each test seeds a hand, a slot or item
 * data, then acts as a player would: breaking blocks, right-clicking, clicking menu slots or
 * screen buttons. It then checks the item's stored type, progress and tier, the chat messages and
 * the drawn screen text. The helpers at the bottom build the held stack, repeat block breaks, and
 * read tooltips, the last message and button clicks.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import ru.tordaria.predictedresources.item.DataModel;
import ru.tordaria.predictedresources.item.ModelTemplate;
import ru.tordaria.predictedresources.menu.OreDataModelMenu;
import ru.tordaria.predictedresources.screen.GuideBookScreen;
import ru.tordaria.predictedresources.screen.OreDataModelScreen;

/**
 * JUnit makes a new instance for each test method by default, so every test starts from a fresh
 * World with no messages, blocks or held items.
 */
class ModelJobsTest {
    private final World w = new World();

    @Test
    void miningWithOffhandModelBindsCountsAndClimbsTiers() {
        ItemStack model = hold(InteractionHand.OFF_HAND, PredictedResources.ORE_DATA_MODEL.get());
        mine("minecraft:stone", 1);
        assertEquals("", DataModel.getBlockType(model));
        mine("minecraft:iron_ore", 1);
        assertEquals("minecraft:iron_ore", DataModel.getBlockType(model));
        assertEquals("[Ore Data Model]: 1 / 64", lastMessage());
        mine("minecraft:deepslate_iron_ore", 1);
        assertEquals("[Ore Data Model]: 2 / 64", lastMessage());
        mine("minecraft:gold_ore", 1);
        mine("minecraft:stone", 1);
        assertEquals(2, DataModel.getProgress(model));
        // Only the two counting breaks have posted a message; the non-matching blocks stayed
        // silent.
        assertEquals(2, w.player.messages.size());
        mine("minecraft:iron_ore", 62);
        assertEquals("[Ore Data Model] is ready! Place it in a generator.", lastMessage());
        assertEquals(1, DataModel.getTier(model));
        // Once trained, the message switches to the tier form and counts from 1 toward the next
        // 64.
        mine("minecraft:deepslate_iron_ore", 1);
        assertEquals("[Ore Data Model] [T1] 1 / 64", lastMessage());
        mine("minecraft:iron_ore", 63);
        assertEquals("[Ore Data Model] reached Tier 2!", lastMessage());
        assertEquals(2, DataModel.getTier(model));

        // Clearing the off hand leaves only the main-hand model, which must ignore the break
        // entirely.
        w.player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ItemStack mainHand = hold(InteractionHand.MAIN_HAND, PredictedResources.ORE_DATA_MODEL.get());
        int before = w.player.messages.size();
        mine("minecraft:iron_ore", 1);
        assertEquals("", DataModel.getBlockType(mainHand));
        assertEquals(before, w.player.messages.size());
    }

    @Test
    void fluidModelCountsRightClickedSourcesOnly() {
        ItemStack model = hold(InteractionHand.OFF_HAND, PredictedResources.FLUID_DATA_MODEL.get());
        BlockPos pos = w.place(World.block("minecraft:water"), 1, 64, 0);
        BlockPos below = w.place(World.block("minecraft:stone"), 1, 63, 0);
        w.player.useItemOn(InteractionHand.MAIN_HAND, below);
        assertEquals("minecraft:water", DataModel.getBlockType(model));
        assertEquals("[Fluid Data Model]: 1 / 32", lastMessage());
        BlockState flowing = World.block("minecraft:water").defaultBlockState().setValue(LiquidBlock.LEVEL, 1);
        // Flag 3 both updates neighbours and sends the change to clients, the usual setBlock
        // combination.
        w.level.setBlock(pos, flowing, 3);
        w.player.useItemOn(InteractionHand.MAIN_HAND, below);
        mine("minecraft:water", 1);
        assertEquals(1, DataModel.getProgress(model));
        assertEquals(1, w.player.messages.size());
    }

    @Test
    void usingModelOpensMenuAndScreenAndSlotChoosesTypeUntilProgress() {
        ItemStack model = hold(InteractionHand.OFF_HAND, PredictedResources.ORE_DATA_MODEL.get());
        w.player.useItem(InteractionHand.OFF_HAND);
        OreDataModelMenu menu = assertInstanceOf(OreDataModelMenu.class, w.player.containerMenu);
        OreDataModelMenu clientMenu = assertInstanceOf(OreDataModelMenu.class, w.player.getClient().containerMenu);
        assertEquals(InteractionHand.OFF_HAND, clientMenu.getHand());
        OreDataModelScreen screen = assertInstanceOf(OreDataModelScreen.class, Minecraft.getInstance().screen);
        assertEquals(clientMenu, screen.getMenu());
        assertTrue(World.draw(screen).contains("Mine or place a block"));

        menu.setCarried(new ItemStack(World.item("minecraft:iron_ore"), 3));
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        assertEquals("minecraft:iron_ore", DataModel.getBlockType(model));
        assertEquals(2, menu.getCarried().getCount());
        // Clearing the carried stack directly keeps the two leftover iron ore out of the later
        // clicks.
        menu.setCarried(ItemStack.EMPTY);
        assertTrue(World.draw(screen).contains("0 / 64"));

        // With nothing carried, a PICKUP click takes the ore back out of slot 0.
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        assertEquals("", DataModel.getBlockType(model));
        menu.setCarried(new ItemStack(World.item("minecraft:stone")));
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals("", DataModel.getBlockType(model));

        menu.setCarried(new ItemStack(World.item("minecraft:iron_ore")));
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        mine("minecraft:iron_ore", 1);
        menu.setCarried(new ItemStack(World.item("minecraft:gold_ore")));
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(World.item("minecraft:iron_ore"), menu.getSlot(0).getItem().getItem());
        assertEquals("minecraft:iron_ore", DataModel.getBlockType(model));
    }

    @Test
    void tooltipsOfModelsTemplatesAndUpgrades() {
        ItemStack model = new ItemStack(PredictedResources.ORE_DATA_MODEL.get());
        assertEquals(List.of("Mine or place a block"), tooltip(model));
        CompoundTag tag = new CompoundTag();
        tag.putString(DataModel.TAG_BLOCK_TYPE, "minecraft:iron_ore");
        tag.putInt(DataModel.TAG_PROGRESS, 64);
        tag.putInt(DataModel.TAG_TIER, 3);
        tag.putInt(DataModel.TAG_TIER_PROGRESS, 5);
        tag.putInt(DataModel.TAG_ENH_MATS, 10);
        model.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertEquals(List.of("Type: Iron Ore", "Progress: 64 / 64", "Tier 3  (+40% bonus/output)",
                "Next tier: 5 / 256 blocks", "Enhancing: 10 / 1024 mats"), tooltip(model));

        ItemStack template = new ItemStack(PredictedResources.MODEL_TEMPLATE.get());
        assertEquals(List.of("Blank \u2014 place in Data Copier with a trained model"), tooltip(template));
        ModelTemplate.imprintFrom(template, model);
        assertEquals(List.of("Type: minecraft:iron_ore", "Progress: 64/64", "Tier: 3", "Enhancing: 10 / 1024 mats"),
                tooltip(template));

        assertEquals(List.of("Speed: +20% faster", "Energy: +25% FE/t cost"),
                tooltip(new ItemStack(PredictedResources.SPEED_UPGRADE_1.get())));
        assertEquals(List.of("Efficiency: -35% FE/t cost"),
                tooltip(new ItemStack(PredictedResources.EFFICIENCY_UPGRADE_2.get())));
        assertEquals(List.of("Yield: +200% output count"),
                tooltip(new ItemStack(PredictedResources.YIELD_UPGRADE_3.get())));
        assertEquals(List.of("Fortune: +33% rare drop chance"),
                tooltip(new ItemStack(PredictedResources.FORTUNE_UPGRADE_1.get())));
    }

    @Test
    void guideBookOpensOnClientAndButtonsTurnAllSixteenPages() {
        hold(InteractionHand.MAIN_HAND, PredictedResources.GUIDE_BOOK.get());
        Minecraft mc = Minecraft.getInstance();
        // The screen is cleared first so the null check below proves the server-side use opened
        // nothing.
        mc.setScreen(null);
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertNull(mc.screen);
        mc.player.useItem(InteractionHand.MAIN_HAND);
        Screen book = assertInstanceOf(GuideBookScreen.class, mc.screen);
        AbstractWidget prev = book.children().get(0), next = book.children().get(1);
        assertTrue(prev.getX() < next.getX());
        assertTrue(World.draw(book).contains("1 / 16"));
        assertFalse(prev.active);
        assertFalse(click(book, prev));
        for (int page = 2; page <= 16; page++) {
            assertTrue(click(book, next));
            assertTrue(World.draw(book).contains(page + " / 16"), "page " + page);
        }
        assertFalse(next.active);
        assertFalse(click(book, next));
        for (int page = 15; page >= 1; page--) {
            assertTrue(click(book, prev));
            assertTrue(World.draw(book).contains(page + " / 16"), "page " + page);
        }
        assertTrue(next.active);
        assertFalse(prev.active);
    }

    /**
     * The stack put in the hand is returned, so assertions read that same instance and pass only
     * if the game changes the held stack itself.
     */
    private ItemStack hold(InteractionHand hand, Item item) {
        ItemStack stack = new ItemStack(item);
        w.player.setItemInHand(hand, stack);
        return stack;
    }

    /**
     * Each break places the block again at (2, 64, 0), near where the World stands the player, and
     * breaks it as that player.
     */
    private void mine(String block, int times) {
        for (int i = 0; i < times; i++) w.player.breakBlock(w.place(World.block(block), 2, 64, 0));
    }

    /**
     * Throws an index error when no message exists, so it is read only after an event that sends
     * one.
     */
    private String lastMessage() {
        return w.player.messages.get(w.player.messages.size() - 1).getString();
    }


    /**
     * Clicks the button's centre with mouse button 0 and returns whether the screen handled it, so
     * false shows an inactive button ignored the click.
     */
    private static boolean click(Screen screen, AbstractWidget button) {
        return screen.mouseClicked(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
    }

    /**
     * Gathers only the lines appendHoverText adds, as plain strings, so the item's name line is
     * not part of the result; the empty context and NORMAL flag ask for the default, non-advanced
     * tooltip.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                c -> lines.add(c.getString()), TooltipFlag.NORMAL);
        return lines;
    }
}
