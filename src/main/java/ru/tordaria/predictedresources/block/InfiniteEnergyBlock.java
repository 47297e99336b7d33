/*
 * The infinite energy source block gives each placed block an InfiniteEnergyBlockEntity and ticks
 * it on every server tick through its static tick method. No use handler is overridden, so using
 * the block falls back to the base Block behaviour and opens nothing.
 */
package ru.tordaria.predictedresources.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import ru.tordaria.predictedresources.PredictedResources;

/**
 * Infinite Energy Source. It has no menu; its block entity fills the machines beside it.
 */
public class InfiniteEnergyBlock extends Block implements EntityBlock {

    public InfiniteEnergyBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InfiniteEnergyBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Client levels and other entity types get no ticker, so this work only ever runs on the
        // server.
        if (level.isClientSide() || type != PredictedResources.INFINITE_ENERGY_BE.get()) return null;
        // The cast holds because the check above admits only the energy source's registered entity
        // type.
        return (l, pos, s, be) -> InfiniteEnergyBlockEntity.tick(l, pos, s, (InfiniteEnergyBlockEntity) be);
    }
}
