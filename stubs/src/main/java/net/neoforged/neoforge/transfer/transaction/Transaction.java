// Stand-in for the host API (NeoForge): a transaction; closing it uncommitted rolls its changes back.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.Deque;

public class Transaction implements TransactionContext, AutoCloseable {
    private final Deque<Runnable> undo = new ArrayDeque<>();
    private boolean committed;

    public static Transaction openRoot() { return new Transaction(); }

    @Override public void onRollback(Runnable action) { undo.push(action); }

    public void commit() { committed = true; }

    @Override
    public void close() {
        if (!committed) undo.forEach(Runnable::run);
        undo.clear();
    }
}
