/*
 * Declares the session lifecycle of one service. A session is created or loaded from a client
 * context, which yields an NdServiceSessionId. Each later call (activate, invoke, passivate,
 * store, terminate or abort) names the session by that id.
 */
package com.quarilix.server.base;

/**
 * <P><CODE>NdService</CODE> is the interface to a service
 * managed by an <CODE>NdServer</CODE>.
 *
 *
 * @see NdServer
 * @see NdServiceId
 */
public interface NdService
{
    public NdServiceSessionId createServiceSession(NdServiceClientContext clientContext)
        throws NdServiceException;
    
    public NdServiceSessionId loadServiceSession(NdServiceClientContext clientContext)
        throws NdServiceException;

    public void activateServiceSession(NdServiceSessionId sessionId)
        throws NdServiceSessionException, NdServiceException;

    /**
     * This returns an NdServiceSessionId rather than void, so callers should keep the returned id;
     * the interface does not promise it equals the one passed in.
     */
    public NdServiceSessionId invokeServiceSession(NdServiceSessionId sessionId)
        throws NdServiceSessionException, NdServiceException;
    
    public void passivateServiceSession(NdServiceSessionId sessionId)
            throws NdServiceSessionException, NdServiceException;
    
    public void storeServiceSession(NdServiceSessionId sessionId)
        throws NdServiceSessionException, NdServiceException;
    
    public void terminateServiceSession(NdServiceSessionId sessionId)
        throws NdServiceSessionException, NdServiceException;

    public void abortServiceSession(NdServiceSessionId sessionId)
        throws NdServiceSessionException, NdServiceException;
    
    public NdServiceId getServiceId();
}
