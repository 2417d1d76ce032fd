/*
 * Wraps a CancelHandler so it can sit in a slot's state cell; ChannelSegment treats it as a
 * cancellable waiter.
 */
package channels;

import app.coroutines.core.CancelHandler;

public final class WaiterEntry {
    public final CancelHandler waiter;

    @Override
    public final String toString() {
        return "WaiterEB(" + waiter + ")";
    }

    public WaiterEntry(CancelHandler waiter) {
        this.waiter = waiter;
    }
}
