package channels;

import app.coroutines.context.SelectBlock;
import app.coroutines.handlers.OnCloseHandler;

/**
 * Close, offer, close callbacks and select on a channel.
 */
public interface SendReceiveChannel {
    boolean close(Throwable th);

    void invokeOnClose(OnCloseHandler f);

    Object offer(Object obj);

    boolean isClosed();

    Object select(Object husk, SelectBlock block);
}
