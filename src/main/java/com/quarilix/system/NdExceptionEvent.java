package com.quarilix.system;

import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.EventObject;

/**
 * Reports an exception together with the thread it was raised in. The source is that thread, or
 * the exception itself when no thread is known. The thread is not serialized, so an event that
 * crossed a remote call has no thread.
 */
public class NdExceptionEvent extends EventObject
{
    public NdExceptionEvent(Throwable exception)
    {
        this(null, exception);
    }

    public NdExceptionEvent(Thread thread, Throwable exception)
    {
        super(thread != null ? thread : exception);
        this.thread = thread;
        this.exception = exception;
    }

    public Throwable getException()
    {
        return exception;
    }

    /**
     * @return the thread the exception was raised in, or null when unknown.
     */
    public Thread getThread()
    {
        return thread;
    }

    /**
     * @return the exception's stack trace as printed by {@link Throwable#printStackTrace()}.
     */
    public String getStackTrace()
    {
        return NdWrappedExceptionSupport.getStandardStackTrace(exception);
    }

    private transient Thread thread;
    private Throwable exception;
}
