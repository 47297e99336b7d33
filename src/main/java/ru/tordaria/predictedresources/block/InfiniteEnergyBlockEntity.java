/*
 * Acts as an unlimited energy source. On each server tick it offers 1,000,000 to the energy
 * capability of each of the six neighbours, using a separate transaction per neighbour that is
 * committed only when something was accepted. Its own handler reports Long.MAX_VALUE for both
 * amount and capacity, refuses all inserts, and hands out whatever amount is extracted without
 * keeping any count.
 */
package ru.tordaria.predictedresources.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import ru.tordaria.predictedresources.PredictedResources;

public class InfiniteEnergyBlockEntity extends BlockEntity {

    /**
     * Offered to each neighbour every tick; each neighbour accepts only what its own limits allow.
     */
    private static final int OUTPUT_PER_TICK = 1_000_000;

    // Reports unlimited energy, accepts nothing and supplies any amount extracted
    private final EnergyHandler energyHandler = new EnergyHandler() {
        @Override public long getAmountAsLong() { return Long.MAX_VALUE; }
        @Override public long getCapacityAsLong() { return Long.MAX_VALUE; }

        @Override
        public int insert(int amount, TransactionContext transaction) { return 0; }

        // There is no stored amount to reduce, so extraction always returns the full request and
        // leaves nothing for the transaction to roll back.
        @Override
        public int extract(int amount, TransactionContext transaction) { return amount; }
    };

    public InfiniteEnergyBlockEntity(BlockPos pos, BlockState state) {
        super(PredictedResources.INFINITE_ENERGY_BE.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() { return energyHandler; }

    public static void tick(Level level, BlockPos pos, BlockState state, InfiniteEnergyBlockEntity be) {
        if (level.isClientSide()) return;
        for (Direction dir : Direction.values()) {
            EnergyHandler neighbor = level.getCapability(
                    Capabilities.Energy.BLOCK, pos.relative(dir), dir.getOpposite());
            if (neighbor != null) {
                // A fresh root transaction for each neighbour; closing it without a commit rolls
                // it back, so a neighbour that accepts 0 is left unchanged.
                try (Transaction t = Transaction.openRoot()) {
                    int inserted = neighbor.insert(OUTPUT_PER_TICK, t);
                    if (inserted > 0) t.commit();
                }
            }
        }
    }
}
