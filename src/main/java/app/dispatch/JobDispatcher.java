/*
 * Contract for scheduling a job for a given attempt, optionally forced.
 */
package app.dispatch;

import model.JobRequest;

public interface JobDispatcher {
    void schedule(JobRequest job, int attempt);

    void scheduleForced(JobRequest job, int attempt, boolean force);
}
