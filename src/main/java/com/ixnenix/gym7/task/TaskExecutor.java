package com.ixnenix.gym7.task;

import android.os.Handler;
import android.os.Looper;

import com.ixnenix.mymodule.app.GYMLog;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one at a time, in the order they were given, on a single worker thread of its own.
 * execute only queues: no task ever runs on the caller's thread. Callbacks are posted to the main
 * thread in the order they happen.
 */
public class TaskExecutor {

    private static final String TAG = TaskExecutor.class.getCanonicalName();

    private ExecutorService mWorker;
    private Handler mMainHandler;

    public TaskExecutor() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "TaskExecutor");
                // A waiting worker must not keep the process (or a host JVM) alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(final Task<?, ?, ?> task) {
        GYMLog.d(TAG, "execute " + task.getClass().getSimpleName());
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    /**
     * Worker thread.
     */
    private <R> void runTask(final Task<?, ?, R> task) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.onTaskStart();
            }
        });

        FutureTask<R> future = new FutureTask<R>(new Callable<R>() {
            @Override
            public R call() throws Exception {
                return task.doWork();
            }
        });
        future.run();
        try {
            final R result = future.get();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.onTaskCompleted(result);
                }
            });
        } catch (final ExecutionException e) {
            GYMLog.d(TAG, "task failed", e.getCause());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.onTaskFailed(e);
                }
            });
        } catch (final InterruptedException e) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.onTaskCancelled(e);
                }
            });
        } catch (final CancellationException e) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.onTaskCancelled(e);
                }
            });
        }
    }
}
