package app.continuation;

import app.functions.Function2;

/**
 * An immutable set of elements, one for each key: keys are compared with equals.
 */
public interface CoroutineContext {
    /** The element with this key, or null. */
    ContextElement get(ContextKey key);

    /** Folds the elements into initial, in order. */
    Object fold(Object initial, Function2 operation);

    /** This context with the elements of context added, each replacing one of the same key. */
    CoroutineContext plus(CoroutineContext context);

    /** This context without the element of this key. */
    CoroutineContext minusKey(ContextKey key);
}
