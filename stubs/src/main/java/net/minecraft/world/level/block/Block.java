// Stand-in for the host API (Minecraft): a block type.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    /**
     * Each block has a single default state with no values; the game builds every state from the
     * properties the block declares.
     */
    private final BlockState defaultState = new BlockState(this, Map.of());
    private final String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        Identifier id = properties.id();
        this.descriptionId = "block." + id.getNamespace() + "." + id.getPath();
    }

    public final BlockState defaultBlockState() { return defaultState; }

    public String getDescriptionId() { return descriptionId; }

    public Component getName() { return Component.translatable(descriptionId); }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:air")));
    }

    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock()
                : BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:air"));
    }
}
