/*
 * Pairs a listener with its executor; deliver hands the call to the executor instead of making it.
 * With MainThreadExecutor each listener therefore runs as a posted message on the main looper,
 * never within the flushListeners call itself.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * A queued listener with the executor that it is called on.
 */
public class CompletionListenerEntry {
    private final Executor executor;
    private final CompletionListener listener;

    public CompletionListenerEntry(Executor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void deliver(final ResultTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
