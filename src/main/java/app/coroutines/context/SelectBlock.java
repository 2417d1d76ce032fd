package app.coroutines.context;

/**
 * The body of a select over a channel, given the select's own object and the element received.
 */
public interface SelectBlock {
    Object invoke(Object husk, Object element);
}
