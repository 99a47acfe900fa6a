package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A task that a call completes with setResult or setFailure. flushListeners hands the current
 * result to every queued listener; a call that reports a stream of results sets each in turn,
 * and each reaches the listeners.
 */
public class ResultTaskImpl implements ResultTask {
    public final Queue<CompletionListenerEntry> listenerQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean complete;
    private volatile Exception failure;
    private volatile Object result;

    @Override
    public boolean isSuccessful() {
        return complete && failure == null;
    }

    @Override
    public Object getResult() {
        if (failure != null)
            throw new IllegalStateException(failure);
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
        complete = true;
        flushListeners();
    }

    public void setFailure(Exception failure) {
        this.failure = failure;
        complete = true;
        flushListeners();
    }

    public void flushListeners() {
        if (!complete)
            return;
        for (CompletionListenerEntry entry : listenerQueue)
            entry.deliver(this);
    }
}
