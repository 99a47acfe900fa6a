/*
 * Callback that a CompletionListenerEntry calls on its executor once a task has completed.
 */
package tasks;

public interface CompletionListener {
    void onComplete(ResultTask task);
}
