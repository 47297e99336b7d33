package ru.tordaria.predictedresources;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;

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

    BlockPos place(Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }
}
