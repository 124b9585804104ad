package com.quarilix.system;

/**
 * A component that runs its own thread. Stopping lets the work already queued finish; aborting
 * ends it as soon as the current piece of work is done. With wait set, the call returns only once
 * the thread has ended.
 */
public interface NdRunnableStoppable extends Runnable
{
    void start();

    void stopRunning() throws InterruptedException;

    void stopRunning(boolean wait) throws InterruptedException;

    void abortRunning() throws InterruptedException;

    void abortRunning(boolean wait) throws InterruptedException;

    void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler);

    /** Called on the component's thread before it starts working. */
    void notifyBeginRun();

    /** Called on the component's thread after it stopped working. */
    void notifyEndRun();
}
