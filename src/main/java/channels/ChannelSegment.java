/*
 * Holds one fixed-size block of a channel's slots in an atomic array and tears slots down when
 * they are cancelled. cleanSlot reads a slot's state through getCell, claims it with casCell,
 * clears the element and calls finishSlot. On the receiver side it then resumes any select waiter
 * in the owning channel's waiter queue that matches the cleared element. The public accessors take
 * a slot index and map it to the element or state position themselves.
 */
package channels;

import app.coroutines.Segment;
import app.coroutines.StateMarker;
import app.continuation.CoroutineContext;
import app.coroutines.core.CancelHandler;
import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.state.WaiterQueue;
import app.coroutines.utils.SelectUtils;
import app.coroutines.waiters.SelectWaiter;

import java.util.concurrent.atomic.AtomicReferenceArray;

// Each slot uses two cells: the element at i * 2 and its state at i * 2 + 1.
public final class ChannelSegment extends Segment {
    /**
     * Owning channel, used for its waiter queue and for slot-cancellation reports.
     */
    public final Channel channel;
    public final AtomicReferenceArray cells;

    public ChannelSegment(long segmentId, ChannelSegment prev, Channel channel, int pointers) {
        super(segmentId, prev, pointers);

        this.channel = channel;
        // Two cells per slot, so a segment of 32 slots would need 64 entries.
        this.cells = new AtomicReferenceArray<>(getSlotsPerSegment() * 2);
    }
    @Override
    public int getSlotsPerSegment() {
        return ChannelStates.SEGMENT_SIZE;
    }

    /**
     * With 32 slots, i = 5 cleans the sender side of slot 5, while i = 37 cleans the receiver side
     * of the same slot.
     */
    @Override
    public void cleanSlot(int i, CoroutineContext context) {
        Object cell;
        // Indices past the segment size refer to the receiver side of the slot.
        boolean isReceiver = i >= getSlotsPerSegment();
        if (isReceiver) {
            i -= getSlotsPerSegment();
        }

        // The element is read before the loop so it can still be matched against waiters after its
        // cell has been cleared.
        Object element = cells.get(i * 2);

        // Spins until the state cell holds a value it can act on.
        while (true) {
            cell = getCell(i);

            if ((cell instanceof CancelHandler) || (cell instanceof WaiterEntry)) {
                // Only the thread whose CAS wins does the cleanup; a lost race re-reads the state
                // on the next pass.
                if (casCell(i, cell, isReceiver ? ChannelStates.DONE_RCV : ChannelStates.DONE_SND)) {
                    cells.lazySet(i * 2, null);
                    // Cancellation is reported to the channel only for the sender side.
                    finishSlot(i, !isReceiver);

                    if (isReceiver) {
                        ChannelUtilsKt.checkOwner(channel);

                        WaiterQueue queue = channel.waiterQueue;
                        if (queue != null) {
                            // A select waiter tied to the cleared element, if there is one, is
                            // resumed in the given context.
                            SelectWaiter waiter = SelectUtils.findWaiter(queue, element, null);
                            if (waiter != null) {
                                ChannelUtilsKt.resumeWaiter(context, waiter);
                            }
                        }
                    }

                    return;
                }

            } else if (cell == ChannelStates.DONE_RCV || cell == ChannelStates.DONE_SND) {
                // The slot is already finished, so the element is cleared and the receiver-side
                // waiter resumed, but finishSlot is not called again.
                cells.lazySet(i * 2, null);

                if (isReceiver) {
                    ChannelUtilsKt.checkOwner(channel);
                    WaiterQueue queue = channel.waiterQueue;
                    if (queue != null) {
                        SelectWaiter waiter = SelectUtils.findWaiter(queue, element, null);
                        if (waiter != null) {
                            ChannelUtilsKt.resumeWaiter(context, waiter);
                        }
                    }
                }

                return;
            } else if (cell == ChannelStates.CHAN_RCV || cell == ChannelStates.CHAN_SND) {
                // Transitional state: keep re-reading until another thread moves it on.
                continue;
            } else if (cell == ChannelStates.INTERRUPTED_RCV || cell == ChannelStates.INTERRUPTED_SND) {
                // Interrupted slots need no cleanup here.
                return;
            } else if (cell != ChannelStates.BROKEN) {
                // Any state not handled above, other than BROKEN, throws.
                throw new IllegalStateException("unexpected state: " + cell);
            } else {
                return;
            }
        }


    }

    public final Object getCell(int i) {
      return this.cells.get((i * 2) + 1);
    }

    public final boolean casCell(int i, Object expected, Object value) {
        AtomicReferenceArray cells = this.cells;
        boolean swapped = true;
        int index = (i * 2) + 1;
        // The CAS is retried while the cell still holds expected; once it holds anything else, the
        // method returns false without writing.
        while (!cells.compareAndSet(index, expected, value)) {
            if (cells.get(index) != expected) {
                swapped = false;
                break;
            }
        }
        return swapped;
    }

    public final void setCell(int i, StateMarker marker) {
        this.cells.set((i * 2) + 1, marker);
    }

    /**
     * Reads and clears the element half of slot i (index i * 2) and leaves its state cell
     * untouched.
     */
    public final Object getAndClearCell(int i) {
        Object cell = this.cells.get(i * 2);
        this.cells.lazySet(i * 2, null);
        return cell;
    }

    /**
     * Writes the element half of slot i with lazy, ordered visibility.
     */
    public final void lazySetCell(int i, Object obj) {
        cells.lazySet(i * 2, obj);
    }

    /**
     * With reportCancelled set, reports the global slot index id * size + i, so segment 2 with
     * size 32 and i = 5 gives 69.
     */
    public final void finishSlot(int i, boolean reportCancelled) {
        if (reportCancelled) {
            ChannelUtilsKt.checkOwner(channel);
            channel.onSlotCancelled(id * getSlotsPerSegment() + i);
        }
        // incPointers runs whether or not the cancellation was reported.
        incPointers();
    }
}
