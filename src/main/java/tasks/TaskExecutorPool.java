/*
 * One shared MainThreadExecutor, for queuing listeners that have to run on the main looper.
 */
package tasks;

public final class TaskExecutorPool {
    public static final MainThreadExecutor mainThread = new MainThreadExecutor();
}
