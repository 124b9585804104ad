package com.quarilix.system;

/**
 * Runs each task on the calling thread.
 */
public class NdDirectExecutor implements NdExecutor
{
    public void execute(Runnable command)
    {
        command.run();
    }
}
