package app.coroutines.internal;

import app.continuation.Continuation;
import app.frames.BaseContinuation;

/**
 * The frame of a suspended function that invokeSuspend re-enters.
 */
public abstract class ContinuationImpl extends BaseContinuation {
    protected ContinuationImpl(Continuation completion) {
        super(completion);
    }
}
