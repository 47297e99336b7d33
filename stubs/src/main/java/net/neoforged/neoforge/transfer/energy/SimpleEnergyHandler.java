// Stand-in for the host API (NeoForge): an energy buffer with insert and extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    @Override public long getAmountAsLong() { return energy; }
    @Override public long getCapacityAsLong() { return capacity; }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        // A negative amount is not rejected here and would take energy out; NeoForge's handler
        // throws on a negative amount.
        return change(Math.min(Math.min(amount, maxInsert), capacity - energy), transaction);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        return -change(-Math.min(Math.min(amount, maxExtract), energy), transaction);
    }

    private int change(int delta, TransactionContext transaction) {
        if (delta == 0) return 0;
        int previous = energy;
        energy += delta;
        transaction.onRollback(() -> energy -= delta);
        transaction.onCommit(() -> onEnergyChanged(previous));
        return delta;
    }

    /** Called when a committed transaction has changed the stored energy. */
    protected void onEnergyChanged(int previousAmount) {}

    public void serialize(ValueOutput output) { output.putInt("energy", energy); }

    public void deserialize(ValueInput input) { energy = input.getIntOr("energy", 0); }
}
