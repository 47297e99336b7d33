// Stand-in for the host API (NeoForge): an open transaction that changes can be recorded in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Registers an action that undoes a change if the transaction closes without commit. */
    void onRollback(Runnable undo);
}
