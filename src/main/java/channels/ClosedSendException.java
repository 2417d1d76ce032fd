/*
 * Thrown when sending to a closed channel; callers can catch it as an IllegalStateException.
 */
package channels;

public final class ClosedSendException extends IllegalStateException {
    public ClosedSendException() {

        super("Channel was closed");
    }
}
