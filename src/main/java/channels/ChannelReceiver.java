/*
 * Declares the receiving side of a channel: cancelling it, a non-blocking poll, iteration, and a
 * receive clause for select.
 */
package channels;

import app.coroutines.select.SelectClause;

import java.util.concurrent.CancellationException;

public interface ChannelReceiver {
    void cancel(CancellationException cause);

    Object poll();

    ChannelIterator iterator();

    Object selectReceive(SelectClause clause);
}
