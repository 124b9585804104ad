package com.quarilix.system;

/**
 * Reports each runtime exception to an exception listener, as raised in the calling thread.
 */
public class DefaultRuntimeExceptionHandler implements NdRuntimeExceptionHandler
{
    public DefaultRuntimeExceptionHandler(NdExceptionListener listener)
    {
        this.listener = listener;
    }

    public void handleRuntimeException(RuntimeException e, Runnable runnable)
    {
        listener.onException(new NdExceptionEvent(Thread.currentThread(), e));
    }

    private final NdExceptionListener listener;
}
