package app.frames;

import app.continuation.Continuation;
import app.coroutines.core.ChannelUtilsKt;

/**
 * A suspended function's frame: resuming runs invokeSuspend, and unless that suspends again, its
 * outcome goes on to the completion, the caller's frame.
 */
public abstract class BaseContinuation implements Continuation, StackFrame {
    public final Continuation completion;

    protected BaseContinuation(Continuation completion) {
        this.completion = completion;
    }

    protected abstract Object invokeSuspend(Object result);

    @Override
    public final void resumeWith(Object result) {
        final Object outcome = invokeSuspend(result);
        if (outcome != ChannelUtilsKt.SUSPENDED && completion != null) {
            completion.resumeWith(outcome);
        }
    }

    @Override
    public StackFrame getCallerFrame() {
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }
}
