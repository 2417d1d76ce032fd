/*
 * Base for objects with a resume operation; toString gives the simple class name, '@' and
 * hexAddress.
 */
package app.coroutines;

import app.coroutines.core.ChannelUtilsKt;

public abstract class Resumable {
    public abstract Object resume(Object object);
    
    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + '@' + ChannelUtilsKt.hexAddress(this);
    }
}
