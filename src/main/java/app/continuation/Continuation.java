package app.continuation;

/**
 * Where a suspended computation goes on: resumeWith gets its result, a value or a failure made
 * by CoroutineHelpers.createFailure.
 */
public interface Continuation {
    void resumeWith(Object result);
}
