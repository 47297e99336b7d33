/*
 * The Data Copier block creates a DataCopierBlockEntity for each placed copier and gives it a
 * ticker that runs only in server levels. When the block is used without an item, it opens
 * DataCopierMenu on the server for this position. The block itself stores nothing, so any copy
 * progress is kept by the entity and driven by its static tick method.
 */
package ru.tordaria.predictedresources.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import ru.tordaria.predictedresources.PredictedResources;
import ru.tordaria.predictedresources.menu.DataCopierMenu;

/**
 * Data Copier. Copies a full model onto a blank template, using a data wafer.
 */
public class DataCopierBlock extends Block implements EntityBlock {

    public DataCopierBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed copier gets a new entity, and that entity holds the machine's slots and
        // state.
        return new DataCopierBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The machine runs on the server only.
        if (level.isClientSide() || type != PredictedResources.DATA_COPIER_BE.get()) return null;
        // The type check above ensures that be is the copier's own entity type, so the cast is
        // sound. The lambda only forwards to the static tick method.
        return (l, pos, s, be) -> DataCopierBlockEntity.tick(l, pos, s, (DataCopierBlockEntity) be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level,
                                               BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without work; the server opens the menu.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            // The server-side menu is bound to this block's position and level. The buffer writer
            // sends the same position along with the open-menu packet.
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new DataCopierMenu(id, inv, pos, level),
                    Component.translatable("gui.predictedresources.data_copier")
            ), buf -> buf.writeBlockPos(pos));
        }
        // The interaction is reported as handled whether or not a menu was opened.
        return InteractionResult.SUCCESS;
    }
}
