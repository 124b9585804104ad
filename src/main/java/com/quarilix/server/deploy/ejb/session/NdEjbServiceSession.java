package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdSystemProperties;

/**
 * A persistable service session backed by a service session deployment.
 */
public class NdEjbServiceSession implements NdPersistableServiceSession {
    private NdServiceSessionDeployment deployment;
    /**
     * Transient, so a deserialized instance starts undetached and will destroy its deployment when
     * finalized.
     */
    private transient boolean detached;

    /**
     * Destroys the underlying session unless the deployment has been detached.
     */
    @Override
    protected void finalize() throws Throwable {
        // Destroys the deployment at garbage collection unless ownership was handed off; server
        // errors are swallowed and printed only in debug mode.
        try {
            if (!detached) {
                destroySession();
            }
        } catch (NdServerException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
            }
        } finally {
            // Runs even if destroySession throws.
            super.finalize();
        }
    }

    /**
     * Create a NdEjbServiceSession over the given deployment.
     * 
     * @param deployment the deployment underlying the session.  Note that this session instance takes
     * ownership of the deployment.
     *
     * @exception NdLocalServerException if an immediate error occurs
     * @exception NdServiceSessionException if an error occurs invoking the constructor
     * @exception NdServiceException if an error occurs constructing an underlying service session
     */
    protected NdEjbServiceSession(NdServiceSessionDeployment deployment) throws NdLocalServerException,
            NdServiceSessionException, NdServiceException {
        // The deployment is stored as given; this instance then owns it and destroys it when
        // finalized.
        this.deployment = deployment;
    }

    public NdServiceSessionDeployment getServiceSessionDeployment()
    {
        return deployment;
    }
    // implementation of NdPersistableServiceSession
    @Override
    public void destroySession() throws NdServerException
    {
        deployment.destroySession();
    }
    @Override
    public Object getServiceSessionDeploymentInternal()
    {
        return deployment;
    }

    @Override
    public Object detachServiceSessionDeployment()
    {
        // Hands ownership to the caller: after this, finalize no longer destroys the deployment.
        // The flag is never reset.
        detached = true;
        return deployment;
    }
}
