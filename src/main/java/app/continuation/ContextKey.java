package app.continuation;

/**
 * The key of a context element; two equal keys stand for the same element.
 */
public interface ContextKey {
}
