package app.coroutines;

import app.concurrent.MainDispatcher;

import java.util.List;

/**
 * Plugin that supplies the main dispatcher. The factory with the highest loadPriority is the one
 * used.
 */
public interface MainDispatcherFactory {
    /**
     * Creates the main dispatcher, given all factories that were found.
     */
    MainDispatcher createDispatcher(List allFactories);
    
    /**
     * Defines priority of the element for the selection.
     * Larger integer corresponds to the higher priority.
     * In the case of the same priorities, first declared factory wins.
     */
    int loadPriority();
    
    /**
     * Called when {@link #createDispatcher} throws.
     */
    String hintOnError();
}
