package app.coroutines;

/**
 * A named marker for a state cell, compared by identity.
 */
public final class StateMarker {
    public final String name;

    public StateMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
