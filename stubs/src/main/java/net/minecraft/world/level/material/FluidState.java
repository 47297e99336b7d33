// Stand-in for the host API (Minecraft): the fluid in a block state.
package net.minecraft.world.level.material;

public record FluidState(boolean isSource) {
    public static final FluidState EMPTY = new FluidState(false);
}
