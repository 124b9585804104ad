package com.quarilix.server.base;

import com.quarilix.system.DefaultRuntimeExceptionHandler;
import com.quarilix.system.NdExceptionListener;

/**
 * Base of the server's runtime exception handlers: reports each runtime exception to the given
 * exception listener.
 */
public class RuntimeExceptionHandler extends DefaultRuntimeExceptionHandler
{
    public RuntimeExceptionHandler(NdExceptionListener listener)
    {
        super(listener);
    }
}
