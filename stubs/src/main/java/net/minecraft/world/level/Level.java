// Stand-in for the host API (Minecraft): a world of blocks and block entities. The server level ticks;
// its client view shares the same world, as if synced, and reports isClientSide().
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final RandomSource random;
    /** Items spilled into the world, in the order they were dropped. */
    public final List<ItemStack> droppedItems;
    public final List<ServerPlayer> players = new ArrayList<>();
    private Level clientView;

    /** A server level whose random source starts from seed. */
    public Level(long seed) {
        this(false, new HashMap<>(), new HashMap<>(), RandomSource.create(seed), new ArrayList<>());
    }

    private Level(boolean clientSide, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities,
                  RandomSource random, List<ItemStack> droppedItems) {
        this.clientSide = clientSide;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.random = random;
        this.droppedItems = droppedItems;
    }

    /** The client's copy of this world. */
    public Level clientView() {
        if (clientView == null) clientView = new Level(true, blocks, blockEntities, random, droppedItems);
        return clientView;
    }

    public boolean isClientSide() { return clientSide; }

    public RandomSource getRandom() { return random; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state
                : BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:air")).defaultBlockState();
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Places state at pos; a block entity there is removed first, and the new block's one is created. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        removeBlockEntity(pos);
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = entityBlock.newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        removeBlockEntity(pos);
        return blocks.remove(pos) != null;
    }

    private void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.get(pos);
        if (old != null) old.preRemoveSideEffects(pos, blocks.get(pos));
        blockEntities.remove(pos);
    }

    public void dropItem(BlockPos pos, ItemStack stack) { droppedItems.add(stack); }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, context);
    }

    /** One game tick: runs each block entity's ticker, then syncs open menus to their clients. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock && blockEntities.get(be.getBlockPos()) == be) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
        for (ServerPlayer player : players) if (player.containerMenu != null) player.containerMenu.broadcastChanges();
    }
}
