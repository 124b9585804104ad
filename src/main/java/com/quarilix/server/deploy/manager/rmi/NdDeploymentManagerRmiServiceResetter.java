/*
 * Server-side RMI object that resets a named service on the NdServer it was built with, reachable
 * both through the local resetter interface and through the remote interface. The remote entry
 * point routes through the local one, so a failure is wrapped twice: first as
 * NdDeploymentManagerException, then as RemoteException.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.base.NdManagedServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetter;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class NdDeploymentManagerRmiServiceResetter extends UnicastRemoteObject implements NdDeploymentManagerServiceResetter, NdDeploymentManagerRmiServiceResetterRemote {
    
    private NdServer server;
        
    NdDeploymentManagerRmiServiceResetter(NdServer server) throws RemoteException {
        this.server = server;
    }        

    /**
     * Looks up the service by id and asks the server's service manager, cast to
     * NdManagedServiceManager, to reset it. A ClassCastException from that cast is a
     * RuntimeException, so it also comes out as NdDeploymentManagerException.
     */
    public void resetService(String serviceId) throws NdDeploymentManagerException {
        try {
            ((NdManagedServiceManager) server.getServiceManager()).resetService(server.getService(serviceId));
        }
        catch (NdServiceException e) {
            throw new NdDeploymentManagerException(e);
        }
        catch (NdServiceManagerException e) {
            throw new NdDeploymentManagerException(e);
        }
        catch (RuntimeException e) {
            throw new NdDeploymentManagerException(e);
        }
    }

    public void resetRemoteService(String serviceId) throws RemoteException {
        try {
            resetService(serviceId);
        }
        catch (Exception e) {
            // The original exception is kept as the cause, so the service-level failure travels to
            // the remote caller.
            throw new RemoteException(NdStrings.getString("ErrorWhileResettingService"), e); //$NON-NLS-1$
        }
    }
}
