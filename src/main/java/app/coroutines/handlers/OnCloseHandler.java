package app.coroutines.handlers;

/**
 * Runs once when a channel closes, with the cause it closed with or null.
 */
public interface OnCloseHandler {
    void onClose(Throwable cause);
}
