package com.quarilix.system;

/**
 * Runs each task on the calling thread while holding a permit of the given semaphore.
 */
public class NdLockedExecutor implements NdExecutor
{
    public NdLockedExecutor(NdSemaphore lock)
    {
        this.lock = lock;
    }

    public void execute(Runnable command) throws InterruptedException
    {
        lock.acquire();
        try {
            command.run();
        }
        finally {
            lock.release();
        }
    }

    private final NdSemaphore lock;
}
