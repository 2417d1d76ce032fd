/*
 * Keeps a suspended receive's label, resumed result and select instance; on resumption it stores
 * the result and re-enters receiveOrSuspend with itself.
 */
package channels;

import app.coroutines.core.ChannelUtilsKt;
import app.coroutines.internal.ContinuationImpl;
import app.coroutines.state.SelectInstance;

public final class ReceiveContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public SelectInstance select;

    protected ReceiveContinuation() {
        super(null);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label = label | Integer.MIN_VALUE;
        return ChannelUtilsKt.receiveOrSuspend(null, null, this);
    }

}
