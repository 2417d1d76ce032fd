/*
 * Resumes continuations with a check on their job state, and merges contexts. The merge folds each
 * element of the right context into the left one: it drops the left element of the same key,
 * gathers the survivors in order and appends the new element. Survivors are kept in a private
 * list-backed context that shrinks back to a single element or the empty context, so a combined
 * context always has at least two elements.
 */
package app.helpers;

import app.continuation.ContextElement;
import app.continuation.ContextKey;
import app.continuation.Continuation;
import app.continuation.CoroutineContext;
import app.continuation.EmptyContext;
import app.coroutines.core.Job;
import app.functions.Function2;
import app.results.ResultUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CoroutineHelpers {

    /**
     * Resumes the continuation with the result; a continuation that is a job no longer active is
     * not resumed, and onCancellation, if any, runs instead.
     */
    public static void resumeCancellableWith(Continuation continuation, Object result, Runnable onCancellation) {
        // A job that is no longer active never gets the result. Only an active job, or a
        // continuation that is not a job, is resumed.
        if (continuation instanceof Job && !((Job) continuation).isActive()) {
            if (onCancellation != null) {
                onCancellation.run();
            }
            return;
        }
        continuation.resumeWith(result);
    }

    /**
     * The continuation as its dispatcher resumes it. These contexts hold no dispatcher, so it
     * resumes in place.
     */
    public static Continuation intercepted(Continuation continuation) {
        return continuation;
    }

    public static Object createFailure(Throwable exception) {
        return new ResultUtils.Failure(exception);
    }

    /** left with the elements of right added, each replacing one of the same key. */
    public static CoroutineContext plusContext(CoroutineContext left, CoroutineContext right) {
        // Example: left is a combined [A1, B, C], and right holds only A2, which has A1's key.
        // minusKey removes A1 and leaves [B, C], the fold copies B and C, and A2 goes last, giving
        // [B, C, A2].
        return (CoroutineContext) right.fold(left, (Function2) (acc, element) -> {
            final ContextElement added = (ContextElement) element;
            final CoroutineContext rest = ((CoroutineContext) acc).minusKey(added.getKey());
            final List<ContextElement> elements = new ArrayList<>();
            // The survivors are copied in their fold order, ahead of the element being added.
            rest.fold(elements, (Function2) (list, kept) -> {
                elements.add((ContextElement) kept);
                return list;
            });
            elements.add(added);
            // A lone element stands as its own context rather than being wrapped.
            return elements.size() == 1 ? added : new CombinedContext(elements);
        });
    }

    /** A context of two or more elements, in the order they were added. */
    private static final class CombinedContext implements CoroutineContext {
        private final List<ContextElement> elements;

        CombinedContext(List<ContextElement> elements) {
            // The list is held behind a read-only view, so this context exposes no way to change
            // its elements.
            this.elements = Collections.unmodifiableList(elements);
        }

        @Override
        public ContextElement get(ContextKey key) {
            for (ContextElement element : elements) {
                // Keys match by equals. With at most one element per key, the first match is the
                // only one.
                if (element.getKey().equals(key)) {
                    return element;
                }
            }
            return null;
        }

        @Override
        public Object fold(Object initial, Function2 operation) {
            Object acc = initial;
            for (ContextElement element : elements) {
                acc = operation.invoke(acc, element);
            }
            return acc;
        }

        @Override
        public CoroutineContext plus(CoroutineContext context) {
            return plusContext(this, context);
        }

        @Override
        public CoroutineContext minusKey(ContextKey key) {
            final List<ContextElement> kept = new ArrayList<>();
            for (ContextElement element : elements) {
                if (!element.getKey().equals(key)) {
                    kept.add(element);
                }
            }
            // When no element had the key, the same instance comes back and no new list is kept.
            if (kept.size() == elements.size()) {
                return this;
            }
            // With nothing left, the result is the empty context. With one survivor, it is that
            // element itself.
            return kept.isEmpty() ? EmptyContext.INSTANCE : kept.size() == 1 ? kept.get(0) : new CombinedContext(kept);
        }

        @Override
        public String toString() {
            return elements.toString();
        }
    }
}
