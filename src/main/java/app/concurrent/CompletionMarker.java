package app.concurrent;

/**
 * Marks the nodes that a channel's completion walks, such as its segments.
 */
public interface CompletionMarker {
}
