package app.continuation;

/**
 * A context of a single element, found by its key.
 */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
