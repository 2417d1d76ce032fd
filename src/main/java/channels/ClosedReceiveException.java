/*
 * Thrown when receiving from a closed channel; callers can catch it as a NoSuchElementException.
 */
package channels;

import java.util.NoSuchElementException;

public final class ClosedReceiveException extends NoSuchElementException {
    public ClosedReceiveException() {

        super("Channel was closed");
    }
}
