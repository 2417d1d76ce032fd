/*
 * Static setup sets recoveryEnabled to 0 and resolves two class names. Each name falls back to a
 * fixed string when getCanonicalName throws. A thrown failure is turned into a failure value by
 * createFailure and then detected with exceptionOrNull, so it is never propagated out of the
 * initialiser.
 */
package app.coroutines;

import app.coroutines.core.ChannelUtilsKt;
import app.frames.BaseContinuation;
import app.helpers.CoroutineHelpers;
import app.results.ResultUtils;

public abstract class StackTraceRecovery {
    public static final int recoveryEnabled;
    
    public StackTraceRecovery() {
    }
    
    static {
        recoveryEnabled = 0;
        Throwable exception = new Exception();
        String simpleName = ChannelUtilsKt.class.getSimpleName();
        // Element 0 of a freshly created exception's trace is this static initialiser, which
        // supplies the file name and line number.
        StackTraceElement stackTraceElement = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
        Object canonicalName;
        try {
            canonicalName = BaseContinuation.class.getCanonicalName();
        } catch (Throwable failure) {
            canonicalName = CoroutineHelpers.createFailure(failure);
        }
        // A non-null exception means the lookup failed, so the fixed name is used; otherwise the
        // looked-up value is cast to String.
        String baseContinuationImplClassName = (String)(ResultUtils.exceptionOrNull(canonicalName) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl" : canonicalName);
        Object ownCanonicalName;
        try {
            ownCanonicalName = StackTraceRecovery.class.getCanonicalName();
        } catch (Throwable failure) {
            ownCanonicalName = CoroutineHelpers.createFailure(failure);
        }
        String stackTraceRecoveryClassName = (String)(ResultUtils.exceptionOrNull(ownCanonicalName) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : ownCanonicalName);
    }
}
