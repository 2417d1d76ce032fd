/*
 * Wraps a continuation as a scoped coroutine and passes its result on to that wrapped
 * continuation. Both paths first run the result through recoverResult. afterCompletion resumes an
 * intercepted, cancellable form of the delegate, while afterResume calls the delegate's resumeWith
 * directly. As a stack frame, its caller is the delegate whenever the delegate is itself a frame.
 */
package app.coroutines;

import app.coroutines.core.AbstractCoroutine;
import app.coroutines.core.ChannelUtilsKt;
import app.continuation.Continuation;
import app.continuation.CoroutineContext;
import app.frames.StackFrame;
import app.helpers.CoroutineHelpers;

public class DelegatingContinuation extends AbstractCoroutine implements StackFrame {
    public final Continuation delegate;
    
    public DelegatingContinuation(Continuation continuation, CoroutineContext context) {
        super(context, true);
        this.delegate = continuation;
    }
    
    @Override
    public final boolean isScopedCoroutine() {
        return true;
    }
    
    @Override
    public final StackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        // Returns null when the delegate is not a StackFrame, so the caller chain ends here.
        return continuation instanceof StackFrame ? (StackFrame)continuation : null;
    }
    
    @Override
    public void afterCompletion(Object object) {
        object = ChannelUtilsKt.recoverResult(object);
        // Completion goes through the delegate's interceptor with cancellation handling, unlike
        // afterResume below, which resumes the delegate in place.
        CoroutineHelpers.resumeCancellableWith(CoroutineHelpers.intercepted(this.delegate), object, null);
    }
    
    @Override
    public void afterResume(Object object) {
        object = ChannelUtilsKt.recoverResult(object);
        this.delegate.resumeWith(object);
    }
}
