package channels;

/**
 * Walks what a channel holds: hasNext while an element waits; next takes it, and fails with
 * ClosedReceiveException once the channel is closed and empty.
 */
public interface ChannelIterator {
    boolean hasNext();

    Object next();
}
