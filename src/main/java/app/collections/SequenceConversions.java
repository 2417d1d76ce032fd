package app.collections;

import java.util.ArrayList;
import java.util.List;

public abstract class SequenceConversions {
    /** The sequence's elements, in order, as a list. */
    public static <T> List<T> toList(Iterable<T> sequence) {
        final List<T> list = new ArrayList<>();
        for (T element : sequence) {
            list.add(element);
        }
        return list;
    }
}
