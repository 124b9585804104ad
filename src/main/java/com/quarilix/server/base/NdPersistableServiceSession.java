package com.quarilix.server.base;

import java.io.Serializable;

/**
 * <P>An <CODE>NdPersistableServiceSession</CODE> is a serializable
 * service session.
 */
public interface NdPersistableServiceSession extends Serializable
{
    public void destroySession() throws NdServerException;
    /**
     * Unlike detachServiceSessionDeployment, this returns the deployment without detaching it from
     * the session.
     */
    public Object getServiceSessionDeploymentInternal();
    
    /** detaches and returns the internal deployment of this session */
    public Object detachServiceSessionDeployment();
}
