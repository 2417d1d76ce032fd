/*
 * Context key identified by a ThreadLocal. Two keys are equal when their ThreadLocals are equal by
 * areEqual, and the hash comes from that ThreadLocal, so equal keys hash alike.
 */
package app.coroutines;

import app.coroutines.core.ChannelUtilsKt;
import app.continuation.ContextKey;

public final class ThreadLocalKey implements ContextKey {
    public final ThreadLocal threadLocal;

    public ThreadLocalKey(ThreadLocal threadLocal) {
        this.threadLocal = threadLocal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThreadLocalKey)) {
            return false;
        }
        // Keys built on different ThreadLocal instances stay distinct even if those ThreadLocals
        // hold the same value.
        if (!ChannelUtilsKt.areEqual(threadLocal, ((ThreadLocalKey) other).threadLocal)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return threadLocal.hashCode();
    }

    @Override
    public String toString() {
        return "ThreadLocalKey(threadLocal=" + threadLocal + ")";
    }
}
