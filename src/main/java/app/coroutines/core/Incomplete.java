package app.coroutines.core;

/**
 * The state of a coroutine that has not completed: active or not yet started, and completing
 * while its completion handlers run.
 */
public final class Incomplete {
    public final boolean active;
    private final boolean completing;

    public Incomplete(boolean active, boolean completing) {
        this.active = active;
        this.completing = completing;
    }

    public boolean isCompleting() {
        return completing;
    }
}
