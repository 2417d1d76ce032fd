package app.coroutines;

/**
 * A node of a doubly linked list that grows at its tail: a new node links itself after prev.
 * remove unlinks a node, passing over neighbours that count as removed; the tail stays.
 */
public abstract class LinkedListNode {
    private volatile LinkedListNode next;
    private volatile LinkedListNode prev;

    protected LinkedListNode(LinkedListNode prev) {
        this.prev = prev;
        if (prev != null) {
            prev.next = this;
        }
    }

    public final LinkedListNode getNext() {
        return next;
    }

    public abstract boolean isRemoved();

    public final void remove() {
        synchronized (LinkedListNode.class) {
            LinkedListNode after = next;
            if (after == null) {
                return;
            }
            while (after.isRemoved() && after.next != null) {
                after = after.next;
            }
            LinkedListNode before = prev;
            while (before != null && before.isRemoved()) {
                before = before.prev;
            }
            after.prev = before;
            if (before != null) {
                before.next = after;
            }
        }
    }
}
