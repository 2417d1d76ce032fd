package app.concurrent;

/**
 * The dispatcher of the main thread, made by the chosen MainDispatcherFactory.
 */
public interface MainDispatcher {
}
