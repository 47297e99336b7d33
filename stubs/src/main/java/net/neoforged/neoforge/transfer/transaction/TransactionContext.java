// Stand-in for the host API (NeoForge): an open transaction that changes can be recorded in.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** Registers an action that undoes a change if the transaction closes without commit. */
    void onRollback(Runnable undo);

    /** Registers an action that runs when the transaction commits. */
    void onCommit(Runnable action);
}
