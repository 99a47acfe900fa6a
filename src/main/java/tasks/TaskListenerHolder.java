package tasks;

/**
 * Keeps the listeners of an activity's tasks; the activity only holds one.
 */
public class TaskListenerHolder {
}
