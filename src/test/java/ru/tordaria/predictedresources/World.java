package ru.tordaria.predictedresources;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;

import ru.tordaria.predictedresources.item.DataModel;

/** The mod loaded by the stand-in launcher, a server level and a player standing in it. */
class World {
    static final StandInLauncher LOADED = StandInLauncher.load();

    final Level level = new Level(42);
    final ServerPlayer player = new ServerPlayer(level);

    World() {
        player.setPos(0.5, 64, 0.5);
    }

    static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(Identifier.parse(id)).orElseThrow().value();
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id)).orElseThrow().value();
    }

    /** An Ore Data Model bound to type, after the given number of collected blocks. */
    static ItemStack model(String type, int blocks) {
        ItemStack model = new ItemStack(PredictedResources.ORE_DATA_MODEL.get());
        DataModel.setBlockType(model, type);
        for (int i = 0; i < blocks; i++) DataModel.addProgress(model);
        return model;
    }

    /** The texts a screen draws, in order. */
    static List<String> draw(Screen screen) {
        return render(screen).texts();
    }

    /** A screen drawn once. */
    static GuiGraphicsExtractor render(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(screen.width, screen.height);
        screen.extractRenderState(g, 0, 0, 0);
        return g;
    }

    BlockPos place(Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }
}
