/*
 * Joins a coroutine Job with the send and close channel operations in one type.
 */
package channels;

import app.coroutines.core.Job;

public interface SharedChannel extends Job, SendReceiveChannel {
}
