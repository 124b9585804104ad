/*
 * Client-side wrapper that lets callers use the local resetter interface while the work happens
 * through a remote reference; being Serializable, it can itself be passed by value. A
 * RemoteException from the remote call comes back as NdDeploymentManagerException with a localized
 * message and the remote exception as cause.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetter;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NdDeploymentManagerRmiServiceResetterAdapter implements NdDeploymentManagerServiceResetter, Serializable {
    
    private NdDeploymentManagerRmiServiceResetterRemote remote;
    
    public NdDeploymentManagerRmiServiceResetterAdapter(NdDeploymentManagerRmiServiceResetterRemote remote) {
        this.remote = remote;
    }

    public void resetService(String serviceId) throws NdDeploymentManagerException {
        try {
            remote.resetRemoteService(serviceId);
        }
        catch (RemoteException e) {
            throw new NdDeploymentManagerException(NdStrings.getString("ErrorResettingServer"), e); //$NON-NLS-1$
        }
    }
}
