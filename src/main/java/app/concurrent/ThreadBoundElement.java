package app.concurrent;

import app.continuation.ContextElement;
import app.continuation.CoroutineContext;

/**
 * A context element that installs state on the thread a coroutine runs on: swapValue installs it
 * and hands back what was there, setValue puts that back afterwards.
 */
public interface ThreadBoundElement extends ContextElement {
    Object swapValue(CoroutineContext context);

    void setValue(Object value);
}
