package com.quarilix.system;

/**
 * The {@link DefaultRuntimeExceptionHandler} under the name used by classes from another build.
 */
public class WjHzuzK extends DefaultRuntimeExceptionHandler
{
    public WjHzuzK(NdExceptionListener listener)
    {
        super(listener);
    }
}
