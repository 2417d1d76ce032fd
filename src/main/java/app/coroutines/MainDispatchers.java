/*
 * Picks and builds the process-wide main dispatcher once, while the class initialises. All
 * MainDispatcherFactory services are gathered into a list. The factory with the highest
 * loadPriority wins, and ties go to the earliest in the list. That factory is given the whole list
 * to create the dispatcher. If no factory is found or no dispatcher is created, initialisation
 * ends with an IllegalStateException, so main is set only to a dispatcher that was actually
 * created.
 */
package app.coroutines;

import app.collections.SequenceConversions;
import app.concurrent.MainDispatcher;
import app.sequences.SequenceBuilders;
import app.services.ServiceLocator;

import java.util.Iterator;
import java.util.List;

public abstract class MainDispatchers {
    public static final MainDispatcher main;
    static {
        // reading it makes sure Cpu is initialised first
        int cpus = Cpu.availableCpus;
        MainDispatcher dispatcher = null;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException securityException) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        created: {
            try {
                Object chosen;
                // The service iterator is copied into a list so it can be scanned for priorities
                // and then handed whole to createDispatcher.
                List list = SequenceConversions.toList(SequenceBuilders.asSequence(ServiceLocator.mainFactories()));
                Iterator iterator = list.iterator();
                if (!iterator.hasNext()) {
                    chosen = null;
                } else {
                    chosen = iterator.next();
                    if (iterator.hasNext()) {
                        int priority = ((MainDispatcherFactory)chosen).loadPriority();
                        // Strict less-than keeps the earlier factory on equal priority. For
                        // priorities 1, 3, 3 the second factory, the first 3, is chosen.
                        do {
                            Object next = iterator.next();
                            int nextPriority = ((MainDispatcherFactory)next).loadPriority();
                            if (priority < nextPriority) {
                                chosen = next;
                                priority = nextPriority;
                            }
                        } while (iterator.hasNext());
                    }
                }
                MainDispatcherFactory mainDispatcherFactory = (MainDispatcherFactory)chosen;
                if (mainDispatcherFactory != null) {
                    try {
                        // A factory that throws is reported with its own hintOnError text appended
                        // to the message, and the failure kept as the cause.
                        dispatcher = mainDispatcherFactory.createDispatcher(list);
                    } catch (Throwable failure) {
                        throw new IllegalStateException("Module with the Main dispatcher had failed to initialize. "
                                + mainDispatcherFactory.hintOnError(), failure);
                    }
                    if (dispatcher != null) {
                        // The labelled break skips the missing-module exception below once a
                        // non-null dispatcher exists.
                        break created;
                    }
                }
                // Reached when no factory was found, or when the chosen factory created no
                // dispatcher.
                throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            } catch (Throwable throwable3) {
                throw throwable3;
            }
        }
        main = dispatcher;
    }
}
