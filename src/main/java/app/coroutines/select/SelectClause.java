package app.coroutines.select;

/**
 * What a select does with the element it received.
 */
public interface SelectClause {
    Object onSelect(Object element);
}
