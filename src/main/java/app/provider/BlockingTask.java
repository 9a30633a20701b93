/*
 * Runs a Callable on a newly started thread and blocks the calling thread until it finishes. It
 * then returns the result or rethrows the error the Callable threw. The task's own monitor guards
 * result, error and done, and run wakes waiters with notifyAll.
 */
package app.provider;

import java.util.concurrent.Callable;

public final class BlockingTask<Result> implements Runnable {
    public Throwable error;
    public Result result;
    public boolean done;
    public Callable<Result> callable;

    /**
     * The thread starts inside the constructor, so run may finish before runAndWait takes the
     * lock. That is why waiting tests done in a loop instead of waiting once.
     */
    public BlockingTask(Callable<Result> callable) {
        new Throwable();
        this.callable = callable;

        new Thread(this).start();
    }

    public static <Result> Result runAndWait(Callable<Result> callable) throws Throwable {
        BlockingTask<Result> blockingTask = new BlockingTask<>(callable);
        synchronized (blockingTask) {
            while (!blockingTask.done) {
                try {
                    // Interrupts are swallowed and the wait resumes, so this returns only after
                    // the task is done.
                    blockingTask.wait();
                } catch (InterruptedException e) {
                }
            }
            Throwable error = blockingTask.error;
            if (error != null) {
                throw error;
            } else {
                return blockingTask.result;
            }
        }
    }

    @Override
    public final synchronized void run() {
        try {
            Callable<Result> callable = this.callable;
            // A null callable leaves result null while still marking the task done.
            if (callable != null) {
                result = this.callable.call();
            }
        } catch (Throwable e) {
            error = e;
        }
        // Set even when the call threw, so a failed task never leaves waiters blocked.
        done = true;
        notifyAll();
    }
}
