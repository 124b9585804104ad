package com.quarilix.system;

/**
 * A non-reentrant lock: acquire waits while the mutex is held, even by the same thread. Releasing
 * frees it whoever holds it; releasing a free mutex changes nothing.
 */
public class NdMutex
{
    public synchronized void acquire() throws InterruptedException
    {
        while (held)
            wait();
        held = true;
    }

    public synchronized void release()
    {
        held = false;
        notify();
    }

    private boolean held;
}
