package channels;

import app.coroutines.StateMarker;

/**
 * The slot count of a channel segment and the markers of a slot's state cell.
 */
public abstract class ChannelStates {
    public static final int SEGMENT_SIZE = 32;
    /** The slot is done: its receiver or its sender gave up and the slot was cleaned. */
    public static final StateMarker DONE_RCV = new StateMarker("DONE_RCV");
    public static final StateMarker DONE_SND = new StateMarker("DONE_SND");
    /** Another thread is handing the slot over right now. */
    public static final StateMarker CHAN_RCV = new StateMarker("CHAN_RCV");
    public static final StateMarker CHAN_SND = new StateMarker("CHAN_SND");
    /** The slot's waiter was interrupted before it was matched. */
    public static final StateMarker INTERRUPTED_RCV = new StateMarker("INTERRUPTED_RCV");
    public static final StateMarker INTERRUPTED_SND = new StateMarker("INTERRUPTED_SND");
    /** The slot can no longer be used. */
    public static final StateMarker BROKEN = new StateMarker("BROKEN");
}
