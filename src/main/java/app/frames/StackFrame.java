package app.frames;

/**
 * A frame of a suspended call chain; the caller's frame, or null at the top.
 */
public interface StackFrame {
    StackFrame getCallerFrame();
}
