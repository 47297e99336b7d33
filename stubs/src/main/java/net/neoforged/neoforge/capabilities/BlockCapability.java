// Stand-in for the host API (NeoForge): a capability queried on blocks, answered by registered providers.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockCapability<T, C> {
    private final Map<Block, IBlockCapabilityProvider<T, C>> providers = new HashMap<>();

    /**
     * A second provider for the same block replaces the first here; NeoForge keeps both and takes
     * the first non-null answer.
     */
    void register(Block block, IBlockCapabilityProvider<T, C> provider) { providers.put(block, provider); }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable C context) {
        BlockState state = level.getBlockState(pos);
        IBlockCapabilityProvider<T, C> provider = providers.get(state.getBlock());
        return provider == null ? null : provider.getCapability(level, pos, state, level.getBlockEntity(pos), context);
    }
}
