package com.quarilix.system;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a pool of daemon threads, at most the given number at once; idle threads end after
 * a minute. When all threads are busy, the blocked policy decides: wait for a free thread (the
 * default), run the task on the calling thread, or discard it.
 */
public class NdPooledExecutor implements NdExecutor
{
    public NdPooledExecutor(int maximumPoolSize)
    {
        this(maximumPoolSize, Thread.currentThread().getThreadGroup());
    }

    public NdPooledExecutor(int maximumPoolSize, final ThreadGroup group)
    {
        pool = new ThreadPoolExecutor(0, maximumPoolSize, 60, TimeUnit.SECONDS, new SynchronousQueue(), r -> {
            Thread thread = new Thread(group, r, "NdPooledExecutor");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void runWhenBlocked()
    {
        policy = RUN;
    }

    public void waitWhenBlocked()
    {
        policy = WAIT;
    }

    public void discardWhenBlocked()
    {
        policy = DISCARD;
    }

    public void execute(Runnable command) throws InterruptedException
    {
        try {
            pool.execute(command);
        }
        catch (RejectedExecutionException e) {
            if (policy == RUN)
                command.run();
            else if (policy == WAIT)
                pool.getQueue().put(command);
        }
    }

    private static final int WAIT = 0, RUN = 1, DISCARD = 2;

    private final ThreadPoolExecutor pool;
    private volatile int policy = WAIT;
}
