// Stand-in for the host API (Minecraft): per-position block data, saved and loaded through tags.
package net.minecraft.world.level.block.entity;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    @Nullable protected Level level;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) throw new IllegalStateException("Invalid block entity state " + state.getBlock());
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    @Nullable public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /**
     * Only sets a flag here; the game instead marks the chunk for saving and notifies comparators
     * near the block.
     */
    public void setChanged() { changed = true; }

    /** Whether setChanged was called since the last save. */
    public boolean isChanged() { return changed; }

    protected void saveAdditional(ValueOutput output) {}

    protected void loadAdditional(ValueInput input) {}

    /** Called by the level before the block at pos is removed. */
    public void preRemoveSideEffects(BlockPos pos, @Nullable BlockState state) {}

    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(new ValueOutput(tag));
        // The game keeps no such flag to clear.
        changed = false;
        return tag;
    }

    public void loadWithComponents(CompoundTag tag) {
        loadAdditional(new ValueInput(tag));
    }
}
