package app.coroutines.core;

import app.coroutines.Segment;

/**
 * A waiter in a channel slot: told which segment slot it waits in, so that its cancellation can
 * clean that slot.
 */
public interface CancelHandler {
    void registerCancel(Segment segment, int index);
}
