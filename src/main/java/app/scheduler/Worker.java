package app.scheduler;

/**
 * A thread of the scheduler, kept in a ResizableArray slot.
 */
public class Worker extends Thread {
}
