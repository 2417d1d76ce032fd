package app.coroutines.core;

import app.coroutines.Segment;

/**
 * Something that can be cancelled while it waits in a segment slot, told which slot that is.
 */
public interface CancelRegistry {
    void registerCancel(Segment segment, int index);
}
