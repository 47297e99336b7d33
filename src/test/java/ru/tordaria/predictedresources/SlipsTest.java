/*
 * Checks three details: shift-clicks between a resource generator and the player's hotbar, which
 * bound types an overworld model counts, and the requirement a model enhancer shows after raising
 * a model's tier. Each test builds its own World and acts through the player and the open menu.
 */
package ru.tordaria.predictedresources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import ru.tordaria.predictedresources.block.ResourceGeneratorBlockEntity;
import ru.tordaria.predictedresources.item.DataModel;

class SlipsTest {

    @Test
    void generatorShiftClicksFromHotbarIntoMachineAndOutputsIntoHotbar() {
        World w = new World();
        BlockPos pos = w.place(PredictedResources.RESOURCE_GENERATOR.get(), 1, 64, 0);
        Inventory inv = w.player.getInventory();
        inv.setItem(0, World.model("minecraft:iron_ore", 64));
        inv.setItem(1, new ItemStack(PredictedResources.SPEED_UPGRADE_1.get()));
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        AbstractContainerMenu menu = w.player.containerMenu;
        menu.clicked(41, 0, ClickType.QUICK_MOVE, w.player);
        menu.clicked(42, 0, ClickType.QUICK_MOVE, w.player);
        assertTrue(DataModel.isFull(menu.getSlot(0).getItem()));
        assertEquals(PredictedResources.SPEED_UPGRADE_1.get(), menu.getSlot(1).getItem().getItem());

        for (int i = 9; i < 36; i++) inv.setItem(i, new ItemStack(World.item("minecraft:stone"), 64));
        ((ResourceGeneratorBlockEntity) w.level.getBlockEntity(pos)).getOutputContainer()
                .setItem(0, new ItemStack(World.item("minecraft:iron_ingot"), 5));
        menu.clicked(5, 0, ClickType.QUICK_MOVE, w.player);
        assertEquals(5, inv.getItem(8).getCount());
    }

    @Test
    void boundModelCountsTheBlocksOfItsOwnEntry() {
        World w = new World();
        for (String bound : List.of("minecraft:cobblestone", "minecraft:stone")) {
            ItemStack model = new ItemStack(PredictedResources.OVERWORLD_DATA_MODEL.get());
            DataModel.setBlockType(model, bound);
            w.player.setItemInHand(InteractionHand.OFF_HAND, model);
            w.player.breakBlock(w.place(World.block("minecraft:cobblestone"), 2, 64, 0));
            assertEquals(1, DataModel.getProgress(model), bound);
        }
        ItemStack cobble = new ItemStack(PredictedResources.OVERWORLD_DATA_MODEL.get());
        DataModel.setBlockType(cobble, "minecraft:cobblestone");
        w.player.setItemInHand(InteractionHand.OFF_HAND, cobble);
        w.player.breakBlock(w.place(World.block("minecraft:stone"), 2, 64, 0));
        assertEquals(0, DataModel.getProgress(cobble));
    }

    @Test
    void idleEnhancerShowsNextTierRequirementAfterARun() {
        World w = new World();
        BlockPos pos = w.place(PredictedResources.MODEL_ENHANCER.get(), 1, 64, 0);
        w.place(PredictedResources.INFINITE_ENERGY_SOURCE.get(), 2, 64, 0);
        w.player.useItemOn(InteractionHand.MAIN_HAND, pos);
        AbstractContainerMenu menu = w.player.containerMenu;
        menu.setCarried(World.model("minecraft:iron_ore", 64));
        menu.clicked(0, 0, ClickType.PICKUP, w.player);
        Item ingot = World.item("minecraft:iron_ingot");
        // The 2000-tick cap keeps the loop finite if the tier never rises, and the assertion after
        // it then fails.
        for (int t = 0; t < 2000 && DataModel.getTier(menu.getSlot(0).getItem()) < 2; t++) {
            if (menu.getSlot(1).getItem().isEmpty()) {
                menu.setCarried(new ItemStack(ingot, 64));
                menu.clicked(1, 0, ClickType.PICKUP, w.player);
            }
            w.level.tick();
        }
        assertEquals(2, DataModel.getTier(menu.getSlot(0).getItem()));
        List<String> texts = World.draw(Minecraft.getInstance().screen);
        assertTrue(texts.stream().anyMatch(s -> s.endsWith(" / 512")), texts.toString());
    }
}
