package app.coroutines.waiters;

import app.continuation.Continuation;
import app.coroutines.state.SelectInstance;

/**
 * A continuation waiting in a channel, for the select that queued it (or none), with the element
 * it is matched to: null while it waits to receive one.
 */
public final class SelectWaiter {
    public final Continuation continuation;
    public final SelectInstance select;
    public volatile Object element;

    public SelectWaiter(Continuation continuation, SelectInstance select, Object element) {
        this.continuation = continuation;
        this.select = select;
        this.element = element;
    }
}
