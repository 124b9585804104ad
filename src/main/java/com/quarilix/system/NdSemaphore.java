package com.quarilix.system;

/**
 * A counting semaphore. Any thread may release a permit.
 */
public class NdSemaphore
{
    public NdSemaphore(long initialPermits)
    {
        permits = initialPermits;
    }

    public synchronized void acquire() throws InterruptedException
    {
        while (permits <= 0)
            wait();
        permits--;
    }

    /**
     * Waits at most timeoutMillis for a permit.
     *
     * @return whether a permit was acquired
     */
    public synchronized boolean attempt(long timeoutMillis) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (long wait = timeoutMillis; permits <= 0; wait = deadline - System.currentTimeMillis()) {
            if (wait <= 0)
                return false;
            wait(wait);
        }
        permits--;
        return true;
    }

    public synchronized void release()
    {
        permits++;
        notify();
    }

    private long permits;
}
