/*
 * A CancelHandler that forwards each registerCancel call, with its segment and slot index, to the
 * wrapped CancelRegistry.
 */
package channels;

import app.coroutines.Segment;
import app.coroutines.core.CancelHandler;
import app.coroutines.core.CancelRegistry;

public final class WaiterDelegate implements CancelHandler {
    public final CancelRegistry handler;

    public WaiterDelegate(CancelRegistry handler) {
        this.handler = handler;
    }

    @Override
    public void registerCancel(Segment segment, int i) {
        handler.registerCancel(segment, i);
    }
}
