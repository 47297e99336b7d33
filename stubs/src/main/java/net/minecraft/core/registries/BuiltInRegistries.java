// Stand-in for the host API (Minecraft): the game's registries, with vanilla content registered at class load.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("block", "minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>("item", "minecraft:air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>("block_entity_type", null);
    public static final Registry<MenuType<?>> MENU = new Registry<>("menu", null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>("creative_mode_tab", null);

    static {
        // Unlike the game, nothing freezes these registries, so later registration succeeds unless
        // an id repeats.
        Bootstrap.bootStrap();
    }
}
