package app.coroutines.state;

/**
 * One select in progress; its waiters are told apart from others' by it.
 */
public interface SelectInstance {
}
