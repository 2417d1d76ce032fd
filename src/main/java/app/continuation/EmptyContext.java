/*
 * A context with no elements, shared as one instance: every lookup finds nothing, every fold
 * returns its seed untouched, and removing a key leaves it as it is.
 */
package app.continuation;

import app.functions.Function2;

/**
 * The context without elements.
 */
public final class EmptyContext implements CoroutineContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Adding to nothing gives back the added context itself, the same reference.
        return context;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return this;
    }

    @Override
    public String toString() {
        return "EmptyContext";
    }
}
