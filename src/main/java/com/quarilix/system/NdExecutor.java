package com.quarilix.system;

/**
 * Runs tasks, on the calling thread or on others depending on the implementation.
 */
public interface NdExecutor
{
    void execute(Runnable command) throws InterruptedException;
}
