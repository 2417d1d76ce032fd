/*
 * Wraps a channel as a coroutine job, forwarding every channel operation to delegate while job
 * lifecycle events close or cancel it. cancel does nothing once the job has completed or is
 * completing. Otherwise it builds a JobCancellation when no cause is given and cancels first the
 * delegate and then the job itself. Normal completion closes the channel with no cause, and
 * cancellation closes it with the cancellation cause.
 */
package channels;

import app.continuation.CoroutineContext;
import app.coroutines.context.SelectBlock;
import app.coroutines.core.AbstractCoroutine;
import app.coroutines.core.CompletionState;
import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.core.Incomplete;
import app.coroutines.core.JobCancellation;
import app.coroutines.handlers.OnCloseHandler;
import app.coroutines.select.SelectClause;

import java.util.concurrent.CancellationException;

public final class CoroutineChannel extends AbstractCoroutine implements SharedChannel, ChannelEndpoint {
    public final ChannelEndpoint delegate;
    public CoroutineChannel(CoroutineContext context, Channel channel) {
        super(context, true);

        this.delegate = channel;
    }

    @Override
    public void cancel(CancellationException cause) {
        // The job counts as finished when its state is a final CompletionState or an Incomplete
        // that is already completing.
        Object state = state();
        boolean finished = state instanceof CompletionState
                || ((state instanceof Incomplete) && ((Incomplete) state).isCompleting());
        if (!finished) {
            if (cause == null) {
                cause = new JobCancellation(cancelCause(), null, this);
            }
            cancelChannel(cause);
        }
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public void cancelChannel(CancellationException cause) {
        // The delegate channel is cancelled before the job, so channel users see the cause first.
        delegate.cancel(cause);
        cancelInternal(cause);
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public boolean close(Throwable cause) {
        return delegate.close(cause);
    }

    @Override
    public void invokeOnClose(OnCloseHandler handler) {
        delegate.invokeOnClose(handler);
    }

    @Override
    public Object selectReceive(SelectClause receive) {
        return delegate.selectReceive(receive);
    }

    @Override
    public Object select(Object husk, SelectBlock block) {
        return delegate.select(husk, block);
    }

    @Override
    public Object poll() {
        return delegate.poll();
    }

    @Override
    public ChannelIterator iterator() {
        return delegate.iterator();
    }

    @Override
    public Object offer(Object element) {
        return delegate.offer(element);
    }

    @Override
    public void onCompleted(Object value) {
        // Normal completion closes the channel with no cause.
        delegate.close(null);
    }

    @Override
    public void onCancelled(boolean handled, Throwable cause) {
        // If the channel was already closed and nothing handled the cause, the cause goes to
        // resumeWaiter with this job's context so it is not silently lost.
        if (!delegate.close(cause) && !handled) {
            ChannelUtilsKt.resumeWaiter(context, cause);
        }
    }
}
