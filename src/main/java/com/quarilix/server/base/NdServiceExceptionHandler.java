package com.quarilix.server.base;

import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.DefaultRuntimeExceptionHandler;

/**
 * <p>This class wraps runtime exceptions in a {@link NdServiceRuntimeException} for
 * the service before passing them on for handling.</p> 
 */
public class NdServiceExceptionHandler
	extends DefaultRuntimeExceptionHandler
{
    /**
     * Constructs an <code>NdServiceExceptionHandler</code> object.
     * 
     * @param   serviceId    the service id
     */
    public NdServiceExceptionHandler (NdServiceId serviceId)
    {
        // Without a listener argument, handling goes to a new NdDefaultExceptionListener.
        this (serviceId, new NdDefaultExceptionListener());
    }
    
    /**
     * Constructs an <code>NdServiceExceptionHandler</code> object.
     * 
     * @param   serviceId    the service id
     * @param   listener     the user-defined exception listener
     */
    public NdServiceExceptionHandler (NdServiceId serviceId, NdExceptionListener listener)
    {
        super (listener);
        this.serviceId = serviceId;
    }
    
    public void handleRuntimeException (RuntimeException e, Runnable runnable)
    {
        NdServiceRuntimeException sre;
        // An NdServiceRuntimeException is passed on as it is and keeps its own service id. Any
        // other runtime exception is wrapped with this handler's service id.
        if (e instanceof NdServiceRuntimeException)
        {
            sre = (NdServiceRuntimeException) e;
        }
        else
        {
            sre = new NdServiceRuntimeException (serviceId, e);
        }
        super.handleRuntimeException (sre, runnable);
    }
    
    private NdServiceId serviceId;
}
