package app.services;

import app.coroutines.MainDispatcherFactory;

import java.util.Iterator;
import java.util.ServiceLoader;

public abstract class ServiceLocator {
    /**
     * The MainDispatcherFactory services on the class path (META-INF/services), in the order they
     * are declared; each is made as it is reached.
     */
    public static Iterator<MainDispatcherFactory> mainFactories() {
        return ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator();
    }
}
