package com.ixnenix.gym7.task;

/**
 * A unit of background work run by a {@link TaskExecutor}, in the manner of AsyncTask: doWork runs
 * on the executor's worker thread, every callback runs on the main thread.
 * P and Q name the parameter and progress types and are not used by the executor.
 */
public abstract class Task<P, Q, R> {

    /**
     * Runs on the worker thread. A thrown exception reaches onTaskFailed wrapped in an
     * ExecutionException whose cause is the exception thrown here.
     */
    protected abstract R doWork() throws Exception;

    /**
     * Main thread, just before doWork starts.
     */
    protected void onTaskStart() {
    }

    /**
     * Main thread, with the value doWork returned.
     */
    protected void onTaskCompleted(R result) {
    }

    /**
     * Main thread, when doWork threw.
     */
    protected void onTaskFailed(Exception ex) {
    }

    /**
     * Main thread, when the worker was interrupted or the work cancelled before a result.
     */
    protected void onTaskCancelled(Exception ex) {
    }
}
