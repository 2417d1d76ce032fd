/*
 * Context element that binds a ThreadLocal to a fixed value. Its key is a ThreadLocalKey on the
 * same ThreadLocal, so two elements for one ThreadLocal share a key. As a single-element context,
 * get and minusKey compare keys, fold applies the operation once, and plus merges through
 * plusContext. swapValue installs the stored value on the current thread and returns the previous
 * one, and setValue can later put that back.
 */
package app.coroutines;

import app.coroutines.core.ChannelUtilsKt;
import app.concurrent.ThreadBoundElement;
import app.continuation.ContextElement;
import app.continuation.ContextKey;
import app.continuation.CoroutineContext;
import app.continuation.EmptyContext;
import app.functions.Function2;
import app.helpers.CoroutineHelpers;

public final class ThreadLocalElement implements ThreadBoundElement {
    public final Object value;
    public final ThreadLocal threadLocal;
    public final ThreadLocalKey key;

    public ThreadLocalElement(Integer value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        key = new ThreadLocalKey(threadLocal);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public ContextElement get(ContextKey key) {
        // Returns this element only for an equal key, meaning one built on an equal ThreadLocal;
        // any other key gives null.
        return ChannelUtilsKt.areEqual(getKey(), key) ? this : null;
    }

    @Override
    public ContextKey getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // Removing its own key leaves the empty context; any other key leaves this element as it
        // is.
        return ChannelUtilsKt.areEqual(getKey(), key) ? EmptyContext.INSTANCE : this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        ChannelUtilsKt.checkNotNullParameter(context, "context");
        return CoroutineHelpers.plusContext(this, context);
    }

    @Override
    public String toString() {
        return "ThreadLocal(value=" + value + ", threadLocal = " + threadLocal + ")";
    }
    public void setValue(Object value) {
        threadLocal.set(value);
    }

    public Object swapValue(CoroutineContext context) {
        // Reads before writing, so the caller gets the value this thread had before, for example
        // null, while the thread now holds value.
        Object oldValue = threadLocal.get();
        threadLocal.set(value);
        return oldValue;
    }
}
