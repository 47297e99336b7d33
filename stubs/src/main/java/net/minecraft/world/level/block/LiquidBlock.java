// Stand-in for the host API (Minecraft): a fluid block (water, lava); LEVEL 0 is the source.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LiquidBlock(Properties properties) {
        super(properties);
    }
}
