package app.scan.store;

/**
 * A stored scan event as the retry scheduler sees it: the later it was stored, the higher its
 * priority.
 */
public class RetryEvent {
    private final String id;
    private final long priority;

    public RetryEvent(String id, long priority) {
        this.id = id;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public long getPriority() {
        return priority;
    }
}
