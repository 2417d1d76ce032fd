package app.coroutines.core;

import app.continuation.Continuation;
import app.continuation.CoroutineContext;
import app.coroutines.StateMarker;
import app.coroutines.state.SelectInstance;
import app.coroutines.state.WaiterQueue;
import app.coroutines.waiters.SelectWaiter;

import channels.Channel;
import channels.ClosedReceiveException;
import channels.ReceiveContinuation;

import java.util.Objects;

public abstract class ChannelUtilsKt {
    /** What a suspending call returns when it waits to be resumed. */
    public static final StateMarker SUSPENDED = new StateMarker("SUSPENDED");

    /** The result a coroutine's final state holds, a value or a failure. */
    public static Object recoverResult(Object state) {
        return state instanceof CompletionState ? ((CompletionState) state).result : state;
    }

    public static String hexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Fails when a segment has no channel to report to. */
    public static void checkOwner(Object channel) {
        if (channel == null) {
            throw new NullPointerException("The segment has no channel");
        }
    }

    /** Wakes the waiter with the element it was matched to. */
    public static void resumeWaiter(CoroutineContext context, SelectWaiter waiter) {
        waiter.continuation.resumeWith(waiter.element);
    }

    /** A failure that nothing handled goes to the current thread's uncaught exception handler. */
    public static void resumeWaiter(CoroutineContext context, Throwable cause) {
        final Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, cause);
    }

    /**
     * Receives from the channel: the next element, a ClosedReceiveException once it is closed and
     * empty, or else SUSPENDED after the continuation has been queued as a waiter of the channel.
     * A ReceiveContinuation that was resumed (the sign bit of its label set) re-enters here and
     * gets the element it was resumed with.
     */
    public static Object receiveOrSuspend(Channel channel, SelectInstance select, Continuation continuation) {
        if (continuation instanceof ReceiveContinuation
                && (((ReceiveContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            final ReceiveContinuation resumed = (ReceiveContinuation) continuation;
            resumed.label &= Integer.MAX_VALUE;
            return resumed.result;
        }
        synchronized (channel) {
            final Object element = channel.poll();
            if (element != null) {
                return element;
            }
            if (channel.isClosed()) {
                throw new ClosedReceiveException();
            }
            if (channel.waiterQueue == null) {
                channel.waiterQueue = new WaiterQueue();
            }
            channel.waiterQueue.add(new SelectWaiter(continuation, select, null));
        }
        return SUSPENDED;
    }
}
