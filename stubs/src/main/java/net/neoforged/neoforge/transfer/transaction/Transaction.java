// Stand-in for the host API (NeoForge): a transaction; committing runs its commit actions, closing it uncommitted rolls its changes back.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.Deque;

public class Transaction implements TransactionContext, AutoCloseable {
    private final Deque<Runnable> undo = new ArrayDeque<>();
    private final Deque<Runnable> done = new ArrayDeque<>();
    private boolean committed;

    public static Transaction openRoot() { return new Transaction(); }

    @Override public void onRollback(Runnable action) { undo.push(action); }

    @Override public void onCommit(Runnable action) { done.add(action); }

    public void commit() {
        committed = true;
        done.forEach(Runnable::run);
    }

    @Override
    public void close() {
        if (!committed) undo.forEach(Runnable::run);
        undo.clear();
        done.clear();
    }
}
