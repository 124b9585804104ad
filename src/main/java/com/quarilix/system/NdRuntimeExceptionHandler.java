package com.quarilix.system;

/**
 * Handles a runtime exception that escaped from a runnable, typically a request handler thread,
 * so that the runnable can carry on.
 */
public interface NdRuntimeExceptionHandler
{
    void handleRuntimeException(RuntimeException e, Runnable runnable);
}
