package tasks;

/**
 * Result of an asynchronous call, read by a CompletionListener.
 */
public interface ResultTask {
    boolean isSuccessful();

    Object getResult();
}
