/*
 * Internal event that carries a Runnable to run in a client's context for a service session,
 * identified by the service id, the session id and the client context id. It also has a slot where
 * a Throwable can be stored with setThrowable and read back with getThrowable.
 */
package com.quarilix.server.base;

import java.util.EventObject;

public class NdServiceExternalContextRunEvent
    extends EventObject
    implements NdServerInternalEvent
{

    private NdServiceId serviceId;

    private NdServiceSessionId serviceSessionId;

    private String clientContextId;

    /**
     * Transient, so a serialized copy loses the Runnable and getRunnable returns null, while the
     * service, session, client ids and throwable fields are kept.
     */
    private transient Runnable runnable;

    private Throwable throwable;

    public NdServiceExternalContextRunEvent(NdServiceId serviceId, 
    NdServiceSessionId serviceSessionId, String clientContextId, 
    Runnable runnable)
    {
        super(serviceId);

        this.serviceId = serviceId;
        this.serviceSessionId = serviceSessionId;
        this.clientContextId = clientContextId;

        this.runnable = runnable;
    }

    public NdServiceId getServiceId()
    {
        return serviceId;
    }


    public NdServiceSessionId getServiceSessionId()
    {
        return serviceSessionId;
    }


    public String getClientContextId()
    {
        return clientContextId;
    }

    public Runnable getRunnable()
    {
        return runnable;
    }

    /**
     * getThrowable returns null until this is called; passing null clears a stored throwable.
     */
    public void setThrowable(Throwable throwable)
    {
        this.throwable = throwable;
    }

    public Throwable getThrowable()
    {
        return this.throwable;
    }

}
