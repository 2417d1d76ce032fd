package app.sequences;

import java.util.Iterator;

public abstract class SequenceBuilders {
    /** The iterator's elements as a sequence that can be walked once. */
    public static <T> Iterable<T> asSequence(Iterator<T> iterator) {
        return () -> iterator;
    }
}
