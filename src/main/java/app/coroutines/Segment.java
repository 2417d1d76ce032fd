/*
 * A linked-list node with a fixed number of slots. A single atomic int packs a pointer count into
 * its upper 16 bits and a cleaned-slot count into its lower bits. The segment counts as removed
 * when that int equals getSlotsPerSegment and a next node exists. That means every slot is
 * cleaned, no pointers remain and the segment is not the tail.
 */
package app.coroutines;

import app.concurrent.CompletionMarker;
import app.continuation.CoroutineContext;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class Segment
extends LinkedListNode
implements CompletionMarker {
    public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater;
    public final long id;
    // upper 16 bits count pointers, lower bits count cleaned slots
    private volatile int cleanedAndPointers;
    
    public Segment(long id, Segment prev, int pointers) {
        super(prev);
        this.id = id;
        // Starts with the given pointers and zero cleaned slots. For example, 2 gives 0x20000.
        this.cleanedAndPointers = pointers << 16;
    }
    
    public abstract int getSlotsPerSegment();
    
    public abstract void cleanSlot(int index, CoroutineContext context);
    
    @Override
    public final boolean isRemoved() {
        return cleanedAndPointersUpdater.get(this) == this.getSlotsPerSegment() && this.getNext() != null;
    }
    
    public final boolean tryDecPointers() {
        // Subtracts one pointer, since 65536 is 1 << 16. It returns true when this leaves the
        // segment removable. For example, with 4 slots the value 0x10004 becomes 4, and with a
        // next node the result is true.
        return cleanedAndPointersUpdater.addAndGet(this, -65536) == this.getSlotsPerSegment() && this.getNext() != null;
    }
    
    public final void incPointers() {
        // Adds 1 to the low cleaned-slot part. When that reaches the slot count with no pointers
        // left, the segment removes itself.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == this.getSlotsPerSegment()) {
            this.remove();
        }
    }
    
    public final boolean tryIncPointers() {
        // CAS loop that refuses once the segment is removed and otherwise retries until one
        // pointer is added without interference.
        do {
            int cur;
            if ((cur = cleanedAndPointersUpdater.get(this)) == this.getSlotsPerSegment() && this.getNext() != null) {
                return false;
            }
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, cur + 65536)) break;
        } while (true);
        return true;
    }
    
    static {
        cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleanedAndPointers");
    }
}
