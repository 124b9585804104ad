package com.quarilix.server.base;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

/**
 * NdSilentExceptionListener is an NdExceptionListener for a server
 * or service that silently ignores every exception.
 */
public class NdSilentExceptionListener implements NdExceptionListener
{
    /**
     *  Constructor for use as a server exception listener.
     */
    public NdSilentExceptionListener(NdServer server)
    {
    }

    /**
     *  Constructor for use as a service exception listener.
     */
    public NdSilentExceptionListener(NdServer server, NdService service)
    {
    }

    /**
     * Both constructors ignore their arguments. Every exception is dropped here, so one attached
     * as the only listener leaves failures unreported.
     */
    @Override
    public void onException(NdExceptionEvent e)
    {
        // No-op -- this class is intended to do nothing
    }
}
