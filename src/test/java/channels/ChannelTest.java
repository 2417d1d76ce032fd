/*
 * Drives the channel's segments and its coroutine wrapper directly, setting slot cells and waiter
 * queues by hand. Slots are cleaned through cleanSlot, whose index picks the side: an index below
 * SEGMENT_SIZE cleans a sender's slot, and SEGMENT_SIZE or more cleans a receiver's.
 * CoroutineChannel is checked to pass offers, polls, iteration and closing on to its Channel, and
 * to close both once when cancelled. receiveOrSuspend is checked against an offer and against a
 * close.
 */
package channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.continuation.EmptyContext;
import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.core.CompletionState;
import app.coroutines.core.JobCancellation;
import app.coroutines.state.WaiterQueue;
import app.coroutines.waiters.SelectWaiter;
import app.results.ResultUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChannelTest {

    /**
     * A waiter whose callback does nothing, so a slot has a waiter for cleanSlot to give up.
     */
    private static WaiterEntry waiter() {
        return new WaiterEntry((segment, index) -> { });
    }

    @Test
    public void cleaningASlotFinishesItReportsSendersAndUnlinksAFullyCleanedSegment() {
        final Channel channel = new Channel();
        final ChannelSegment first = new ChannelSegment(0, null, channel, 0);
        final ChannelSegment middle = new ChannelSegment(1, first, channel, 0);
        final ChannelSegment last = new ChannelSegment(2, middle, channel, 0);

        middle.lazySetCell(5, "element");
        middle.casCell(5, null, waiter());
        middle.cleanSlot(5, EmptyContext.INSTANCE);
        assertSame(ChannelStates.DONE_SND, middle.getCell(5));
        // The stored element is gone once the slot is cleaned.
        assertNull(middle.getAndClearCell(5));
        // Slot 5 of segment 1 is reported as 1 × 32 + 5 = 37.
        assertEquals(List.of(37L), channel.cancelledSlots);

        // A receiver that gave up wakes the select waiter matched to its element.
        final List<Object> woken = new ArrayList<>();
        channel.waiterQueue = new WaiterQueue();
        channel.waiterQueue.add(new SelectWaiter(woken::add, null, "taken"));
        middle.lazySetCell(6, "taken");
        middle.casCell(6, null, waiter());
        // Index 32 + 6 names slot 6 from the receiver's side, so the slot becomes DONE_RCV and no
        // cancelled slot is added.
        middle.cleanSlot(ChannelStates.SEGMENT_SIZE + 6, EmptyContext.INSTANCE);
        assertSame(ChannelStates.DONE_RCV, middle.getCell(6));
        assertEquals(List.of("taken"), woken);
        assertEquals(1, channel.cancelledSlots.size());

        middle.setCell(7, ChannelStates.BROKEN);
        middle.cleanSlot(7, EmptyContext.INSTANCE);
        // A BROKEN slot is left as it is.
        assertSame(ChannelStates.BROKEN, middle.getCell(7));
        try {
            middle.cleanSlot(8, EmptyContext.INSTANCE);
            fail();
        } catch (IllegalStateException expected) {
            // An empty slot, with no waiter in it, is a state cleanSlot refuses.
            assertEquals("unexpected state: null", expected.getMessage());
        }

        // Fills and cleans each slot not already finished, so all 32 slots of the middle segment
        // end up cleaned.
        for (int i = 0; i < ChannelStates.SEGMENT_SIZE; i++) {
            if (middle.getCell(i) == null || middle.getCell(i) == ChannelStates.BROKEN) {
                middle.setCell(i, null);
                middle.casCell(i, null, waiter());
                middle.cleanSlot(i, EmptyContext.INSTANCE);
            }
        }
        assertTrue(middle.isRemoved());
        // Once removed, the middle segment is unlinked and first points straight to last.
        assertSame(last, first.getNext());
        // The last segment stays, however clean.
        for (int i = 0; i < ChannelStates.SEGMENT_SIZE; i++) {
            last.casCell(i, null, waiter());
            last.cleanSlot(i, EmptyContext.INSTANCE);
        }
        assertFalse(last.isRemoved());
    }

    @Test
    public void aCoroutineChannelHandsTheChannelCallsToItsChannel() {
        final Channel channel = new Channel();
        final CoroutineChannel coroutine = new CoroutineChannel(EmptyContext.INSTANCE, channel);
        final List<Object> closedWith = new ArrayList<>();
        coroutine.invokeOnClose(closedWith::add);

        // offer reports success with Boolean.TRUE, and elements come out in the order offered,
        // whether by poll or through the iterator.
        assertEquals(Boolean.TRUE, coroutine.offer("a"));
        coroutine.offer("b");
        assertEquals("a", coroutine.poll());
        final ChannelIterator iterator = coroutine.iterator();
        assertTrue(iterator.hasNext());
        assertEquals("b", iterator.next());
        // An empty channel polls null rather than waiting.
        assertNull(coroutine.poll());

        // A waiting receiver gets the next element straight away.
        final List<Object> received = new ArrayList<>();
        channel.waiterQueue = new WaiterQueue();
        channel.waiterQueue.add(new SelectWaiter(received::add, null, null));
        coroutine.offer("c");
        assertEquals(List.of("c"), received);

        // Completing the coroutine closes the channel and calls the close handler once, with null
        // for a normal close.
        coroutine.resumeWith("done");
        assertTrue(coroutine.isClosed());
        assertFalse(coroutine.isActive());
        assertEquals(1, closedWith.size());
        assertNull(closedWith.get(0));
        try {
            coroutine.offer("late");
            fail();
        } catch (ClosedSendException expected) {
            // ClosedSendException is an IllegalStateException.
            assertTrue(expected instanceof IllegalStateException);
        }
        try {
            iterator.next();
            fail();
        } catch (ClosedReceiveException expected) {
            // A normal close leaves the receive failure without a cause; the cancelled case below
            // has one.
            assertNull(expected.getCause());
        }
    }

    @Test
    public void cancellingCancelsTheChannelAndTheCoroutineOnce() {
        final Channel channel = new Channel();
        final CoroutineChannel coroutine = new CoroutineChannel(EmptyContext.INSTANCE, channel);
        // Both buffered elements are dropped by the cancel, so the poll below fails instead of
        // returning them.
        channel.offer("dropped");
        coroutine.offer("dropped too");
        final List<Object> waiting = new ArrayList<>();
        channel.waiterQueue = new WaiterQueue();
        channel.waiterQueue.add(new SelectWaiter(waiting::add, null, null));

        coroutine.cancel(null);

        assertTrue(channel.isClosed());
        assertFalse(coroutine.isActive());
        final Object result = ((CompletionState) coroutine.state()).result;
        assertTrue(ResultUtils.exceptionOrNull(result) instanceof JobCancellation);
        try {
            channel.poll();
            fail();
        } catch (ClosedReceiveException expected) {
            // The receive failure carries the coroutine's cancellation as its cause.
            assertSame(ResultUtils.exceptionOrNull(result), expected.getCause());
        }
        // A receiver still waiting fails.
        assertTrue(ResultUtils.exceptionOrNull(waiting.get(0)) instanceof ClosedReceiveException);
        // A second cancel changes nothing: the completion result stays the same object.
        coroutine.cancel(null);
        assertSame(result, ((CompletionState) coroutine.state()).result);
    }

    @Test
    public void aSuspendedReceiveIsResumedByAnOfferAndOneAfterACloseFails() {
        final Channel channel = new Channel();
        final ReceiveContinuation continuation = new ReceiveContinuation();
        // An empty channel suspends the receive; the offer then resumes the continuation with the
        // element and leaves nothing buffered.
        assertSame(ChannelUtilsKt.SUSPENDED, ChannelUtilsKt.receiveOrSuspend(channel, null, continuation));
        channel.offer("element");
        assertEquals("element", continuation.result);
        assertEquals(0, continuation.label);
        assertNull(channel.poll());

        channel.offer("buffered");
        channel.close(null);
        // After close, an element already buffered can still be received; the next receive fails
        // and leaves no waiter queued.
        assertEquals("buffered", ChannelUtilsKt.receiveOrSuspend(channel, null, new ReceiveContinuation()));
        try {
            ChannelUtilsKt.receiveOrSuspend(channel, null, new ReceiveContinuation());
            fail();
        } catch (ClosedReceiveException expected) {
            assertTrue(channel.waiterQueue.isEmpty());
        }
    }
}
