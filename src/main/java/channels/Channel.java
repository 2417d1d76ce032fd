package channels;

import app.continuation.EmptyContext;
import app.coroutines.context.SelectBlock;
import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.handlers.OnCloseHandler;
import app.coroutines.select.SelectClause;
import app.coroutines.state.WaiterQueue;
import app.coroutines.utils.SelectUtils;
import app.coroutines.waiters.SelectWaiter;
import app.helpers.CoroutineHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;

/**
 * A channel without a bound: offer never waits, and an element offered while a receiver waits
 * in waiterQueue goes straight to it. close ends sending (waiting receivers fail with
 * ClosedReceiveException), cancel also drops what is buffered; the close handler runs once.
 */
public class Channel implements ChannelEndpoint {
    /** The receivers waiting for an element; made by the first one. */
    public volatile WaiterQueue waiterQueue;
    /** The global slot indexes whose senders gave up, as their segments report them. */
    public final List<Long> cancelledSlots = Collections.synchronizedList(new ArrayList<>());
    private final ArrayDeque<Object> buffer = new ArrayDeque<>();
    private boolean closed;
    private Throwable closeCause;
    private OnCloseHandler onClose;

    public void onSlotCancelled(long globalIndex) {
        cancelledSlots.add(globalIndex);
    }

    /** Adds the element, or hands it to a waiting receiver; fails once the channel is closed. */
    @Override
    public synchronized Object offer(Object element) {
        if (closed) {
            throw (ClosedSendException) new ClosedSendException().initCause(closeCause);
        }
        final SelectWaiter receiver = waiterQueue == null ? null : SelectUtils.findWaiter(waiterQueue, null, null);
        if (receiver == null) {
            buffer.add(element);
        } else {
            receiver.element = element;
            ChannelUtilsKt.resumeWaiter(EmptyContext.INSTANCE, receiver);
        }
        return Boolean.TRUE;
    }

    /** The next element, or null when none waits; fails once closed with a cause and empty. */
    @Override
    public synchronized Object poll() {
        if (buffer.isEmpty() && closed && closeCause != null) {
            throw closedForReceive(closeCause);
        }
        return buffer.poll();
    }

    private static ClosedReceiveException closedForReceive(Throwable cause) {
        return (ClosedReceiveException) new ClosedReceiveException().initCause(cause);
    }

    @Override
    public ChannelIterator iterator() {
        return new ChannelIterator() {
            @Override
            public boolean hasNext() {
                synchronized (Channel.this) {
                    return !buffer.isEmpty();
                }
            }

            @Override
            public Object next() {
                synchronized (Channel.this) {
                    final Object element = poll();
                    if (element != null) {
                        return element;
                    }
                    if (closed) {
                        throw closedForReceive(null);
                    }
                    throw new NoSuchElementException("No element waits in the channel");
                }
            }
        };
    }

    @Override
    public boolean close(Throwable cause) {
        final OnCloseHandler handler;
        synchronized (this) {
            if (closed) {
                return false;
            }
            closed = true;
            closeCause = cause;
            handler = onClose;
            onClose = null;
        }
        final WaiterQueue waiters = waiterQueue;
        SelectWaiter receiver;
        while (waiters != null && (receiver = waiters.poll()) != null) {
            receiver.continuation.resumeWith(CoroutineHelpers.createFailure(closedForReceive(cause)));
        }
        if (handler != null) {
            handler.onClose(cause);
        }
        return true;
    }

    @Override
    public void cancel(CancellationException cause) {
        close(cause);
        synchronized (this) {
            buffer.clear();
        }
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    /** Runs the handler when the channel closes, or now if it has closed. */
    @Override
    public void invokeOnClose(OnCloseHandler handler) {
        final Throwable cause;
        synchronized (this) {
            if (!closed) {
                onClose = handler;
                return;
            }
            cause = closeCause;
        }
        handler.onClose(cause);
    }

    /** The clause's outcome on the next element, or null when none waits. */
    @Override
    public Object selectReceive(SelectClause clause) {
        final Object element = poll();
        return element == null ? null : clause.onSelect(element);
    }

    /** The block's outcome on the next element, or null when none waits. */
    @Override
    public Object select(Object husk, SelectBlock block) {
        final Object element = poll();
        return element == null ? null : block.invoke(husk, element);
    }
}
