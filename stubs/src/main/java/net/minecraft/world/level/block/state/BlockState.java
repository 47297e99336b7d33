// Stand-in for the host API (Minecraft): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<String, Integer> values;

    public BlockState(Block block, Map<String, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }

    /**
     * A property the state lacks reads as its minimum, where the game throws
     * IllegalArgumentException.
     */
    public int getValue(IntegerProperty property) { return values.getOrDefault(property.name(), property.min()); }

    public BlockState setValue(IntegerProperty property, int value) {
        if (value < property.min() || value > property.max()) throw new IllegalArgumentException(property + "=" + value);
        // Builds a new state each call, so equality here is by value, not identity as in the game.
        Map<String, Integer> copy = new TreeMap<>(values);
        copy.put(property.name(), value);
        return new BlockState(block, copy);
    }

    /** A fluid block at level 0 is a source; higher levels are flowing fluid. */
    public FluidState getFluidState() {
        return block instanceof LiquidBlock ? new FluidState(getValue(LiquidBlock.LEVEL) == 0) : FluidState.EMPTY;
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
}
