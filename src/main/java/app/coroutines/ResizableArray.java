/*
 * Array of workers that grows on demand, keeping its slots in an AtomicReferenceArray held in a
 * volatile field. Reads past the end give null rather than throwing. Writes past the end copy
 * everything into a larger array and then replace the field with it.
 */
package app.coroutines;

import app.scheduler.Worker;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ResizableArray {
    private volatile AtomicReferenceArray<Object> array;
    
    public ResizableArray(int length) {
        this.array = new AtomicReferenceArray<>(length);
    }
    
    public final Object get(int index) {
        // Reads the field once, so the length check and the get use the same array even if a
        // resize happens meanwhile.
        AtomicReferenceArray<Object> current = this.array;
        return index < current.length() ? current.get(index) : null;
    }
    
    public final int size() {
        // Gives the current capacity, not how many slots hold workers.
        return this.array.length();
    }
    
    public final void set(int index, Worker worker) {
        AtomicReferenceArray<Object> current;
        int length = (current = this.array).length();
        if (index < length) {
            current.set(index, worker);
            return;
        }
        int newLength = index + 1;
        // The array grows to the larger of double the length and index + 1. With length 4,
        // set(9) gives 10 and set(4) gives 8.
        newLength = newLength < length * 2 ? length * 2 : newLength;
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(newLength);
        int i = 0;
        while (i < length) {
            grown.set(i, current.get(i));
            ++i;
        }
        grown.set(index, worker);
        // The new array is published only after the old slots and the new worker have been copied
        // in.
        this.array = grown;
    }
}
