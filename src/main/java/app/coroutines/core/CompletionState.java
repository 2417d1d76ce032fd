package app.coroutines.core;

/**
 * The final state of a coroutine: its result, a value or a failure.
 */
public final class CompletionState {
    public final Object result;

    public CompletionState(Object result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Completed(" + result + ")";
    }
}
