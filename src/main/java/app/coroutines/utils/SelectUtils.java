package app.coroutines.utils;

import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.state.SelectInstance;
import app.coroutines.state.WaiterQueue;
import app.coroutines.waiters.SelectWaiter;

public abstract class SelectUtils {
    /**
     * Takes from the queue the first waiter matched to element, of the given select or of any
     * when it is null; null when there is none.
     */
    public static SelectWaiter findWaiter(WaiterQueue queue, Object element, SelectInstance select) {
        for (SelectWaiter waiter : queue) {
            if (ChannelUtilsKt.areEqual(waiter.element, element) && (select == null || waiter.select == select)
                    && queue.remove(waiter)) {
                return waiter;
            }
        }
        return null;
    }
}
