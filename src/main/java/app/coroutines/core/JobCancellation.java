package app.coroutines.core;

import java.util.concurrent.CancellationException;

/**
 * The cancellation of a job, naming the job it cancelled.
 */
public final class JobCancellation extends CancellationException {
    public final Job job;

    public JobCancellation(String message, Throwable cause, Job job) {
        super(message);
        initCause(cause);
        this.job = job;
    }
}
