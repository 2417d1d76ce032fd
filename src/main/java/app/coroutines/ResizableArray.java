package app.coroutines;

import app.scheduler.Worker;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Worker slots that grow on set. Readers copy the volatile field once and use that snapshot.
 */
public final class ResizableArray {
    private volatile AtomicReferenceArray<Object> array;
    
    public ResizableArray(int n) {
        this.array = new AtomicReferenceArray<>(n);
    }
    
    public final Object get(int n) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        // Indexes past the current length read as null instead of throwing.
        return n < atomicReferenceArray.length() ? atomicReferenceArray.get(n) : null;
    }
    
    public final int size() {
        return this.array.length();
    }
    
    public final void set(int n, Worker worker) {
        AtomicReferenceArray<Object> atomicReferenceArray;
        int n2 = (atomicReferenceArray = this.array).length();
        if (n < n2) {
            atomicReferenceArray.set(n, worker);
            return;
        }
        int n3 = n2;
        int n4 = n + 1;
        int n5 = n3 * 2;
        // The array grows to the larger of double the length and n + 1. With length 4, set(9)
        // gives 10 and set(4) gives 8.
        n4 = n4 < n5 ? n5 : n4;
        AtomicReferenceArray<Object> object = new AtomicReferenceArray<>(n4);
        int n6 = 0;
        while (n6 < n2) {
            object.set(n6, atomicReferenceArray.get(n6));
            ++n6;
        }
        object.set(n, worker);
        // The new array is published only after it is filled, so get never sees a partly copied
        // array.
        this.array = object;
    }
}
