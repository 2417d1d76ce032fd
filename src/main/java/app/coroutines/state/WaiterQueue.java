package app.coroutines.state;

import app.coroutines.waiters.SelectWaiter;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The waiters of a channel, first come first served.
 */
public final class WaiterQueue extends ConcurrentLinkedQueue<SelectWaiter> {
}
