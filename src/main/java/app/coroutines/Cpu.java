/*
 * Holds the processor count the runtime reports, read once when the class initialises.
 */
package app.coroutines;

public abstract class Cpu {
    public static final int availableCpus = Runtime.getRuntime().availableProcessors();
}
