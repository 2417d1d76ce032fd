/*
 * Declares the sending and closing side of a channel: close with a cause, close callbacks, a
 * non-blocking offer, a closed check and select.
 */
package channels;

import app.coroutines.context.SelectBlock;
import app.coroutines.handlers.OnCloseHandler;

public interface SendReceiveChannel {
    boolean close(Throwable cause);

    void invokeOnClose(OnCloseHandler handler);

    Object offer(Object element);

    boolean isClosed();

    Object select(Object husk, SelectBlock block);
}
