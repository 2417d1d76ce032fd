package channels;

/**
 * Both ends of a channel: receiving, sending, closing and select.
 */
public interface ChannelEndpoint extends ChannelReceiver, SendReceiveChannel {
}
