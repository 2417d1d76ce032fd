package app.coroutines.core;

import java.util.concurrent.CancellationException;

/**
 * A cancellable piece of work: active until it completes or is cancelled.
 */
public interface Job {
    boolean isActive();

    /** Cancels the job; a null cause stands for a plain cancellation. */
    void cancel(CancellationException cause);
}
