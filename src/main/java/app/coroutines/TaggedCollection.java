/*
 * Holds one value whose type depends on an integer kind: 0 holds a string, 2 a ConnectionPool, 3 a
 * LinkedHashSet, and any other kind given to the int constructor an ArrayList.
 */
package app.coroutines;

import okhttp3.Route;
import okhttp3.ConnectionPool;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class TaggedCollection {
    public int kind;
    public final Object value;

    public TaggedCollection(TimeUnit unit) {
        kind = 2;
        // OkHttp pool keeping up to 5 idle connections, each alive for 5 of the given unit.
        value = new ConnectionPool(5, 5, unit);
    }

    public TaggedCollection(int kind) {
        this.kind = kind;
        if (kind != 2) {
            if (kind != 3) {
                value = new ArrayList();
            } else {
                value = new LinkedHashSet();
            }
            return;
        }
        value = new ConnectionPool(5, 5, TimeUnit.MINUTES);
    }

    public TaggedCollection(String str) {
        kind = 0;
        value = str;
    }

    /**
     * Precondition: value must be a Set, which only kind 3 creates; any other kind makes the cast
     * throw ClassCastException.
     */
    public final synchronized void removeRoute(Route route) {
        ((Set) value).remove(route);
    }

    @Override
    public final String toString() {
        // Only kind 0 prints its value, as <text>; other kinds use Object's default form.
        switch (kind) {
            case 0:
                return "<" + value + ">";
            default:
                return super.toString();
        }
    }
}
