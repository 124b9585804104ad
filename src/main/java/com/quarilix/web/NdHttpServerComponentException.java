package com.quarilix.web;

/**
 * A server component could not be created or could not answer a request.
 */
public class NdHttpServerComponentException extends Exception
{
    public NdHttpServerComponentException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }

    public Throwable getSourceThrowable()
    {
        return getCause();
    }
}
