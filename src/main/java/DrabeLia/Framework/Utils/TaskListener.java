package DrabeLia.Framework.Utils;

/**
 * Receives the result of a background task, tagged with the event id the task was started with.
 */
public interface TaskListener {
    void onTaskResult(Object data, boolean success, int eventId);
}
