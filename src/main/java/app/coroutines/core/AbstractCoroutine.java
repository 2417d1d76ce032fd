package app.coroutines.core;

import app.continuation.Continuation;
import app.continuation.CoroutineContext;
import app.helpers.CoroutineHelpers;
import app.results.ResultUtils;

import java.util.concurrent.CancellationException;

/**
 * A coroutine as a job and the continuation of its body: resumeWith completes it with the body's
 * result and cancelInternal with a failure, once. Completion runs onCompleted or onCancelled
 * while the state says completing, then afterResume (after resumeWith) or afterCompletion (after
 * a cancellation) with the final state.
 */
public abstract class AbstractCoroutine implements Job, Continuation {
    public final CoroutineContext context;
    private volatile Object state;

    public AbstractCoroutine(CoroutineContext context, boolean active) {
        this.context = context;
        this.state = new Incomplete(active, false);
    }

    public final Object state() {
        return state;
    }

    @Override
    public boolean isActive() {
        final Object current = state;
        return current instanceof Incomplete && ((Incomplete) current).active;
    }

    /** The message of a cancellation that names no cause. */
    public String cancelCause() {
        return "Job was cancelled";
    }

    @Override
    public void cancel(CancellationException cause) {
        if (state instanceof Incomplete) {
            cancelChannel(cause != null ? cause : new JobCancellation(cancelCause(), null, this));
        }
    }

    /** How a cancellation is carried out: the coroutine alone, unless it owns more. */
    public void cancelChannel(CancellationException cause) {
        cancelInternal(cause);
    }

    /** Completes the coroutine with the cause as its failure; false when it had completed. */
    public final boolean cancelInternal(Throwable cause) {
        if (!complete(CoroutineHelpers.createFailure(cause))) {
            return false;
        }
        afterCompletion(state);
        return true;
    }

    @Override
    public final void resumeWith(Object result) {
        if (complete(result)) {
            afterResume(state);
        }
    }

    private boolean complete(Object result) {
        synchronized (this) {
            if (!(state instanceof Incomplete) || ((Incomplete) state).isCompleting()) {
                return false;
            }
            state = new Incomplete(true, true);
        }
        final Throwable cause = ResultUtils.exceptionOrNull(result);
        if (cause == null) {
            onCompleted(result);
        } else {
            // A cancellation is no error, and a scoped coroutine hands its failure to its caller.
            onCancelled(cause instanceof CancellationException || isScopedCoroutine(), cause);
        }
        state = new CompletionState(result);
        return true;
    }

    /** Whether the coroutine hands its result on to a caller that waits for it. */
    public boolean isScopedCoroutine() {
        return false;
    }

    public void afterCompletion(Object state) {
    }

    public void afterResume(Object state) {
        afterCompletion(state);
    }

    public void onCompleted(Object value) {
    }

    public void onCancelled(boolean handled, Throwable cause) {
    }
}
