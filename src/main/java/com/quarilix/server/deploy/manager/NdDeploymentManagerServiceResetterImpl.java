/*
 * Resets a named service on the server given at construction. The local reset finds the service by
 * name, gets the server's service manager as a managed one and asks it to reset that service,
 * wrapping service, service-manager and runtime failures in one deployment manager exception. The
 * remote entry point calls the local reset and rewraps any failure as a RemoteException.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.base.NdManagedServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManagerException;

import java.rmi.RemoteException;

/**
 * Default implementation of the NdDeploymentManagerServiceResetter interface.
 * 
 */
public class NdDeploymentManagerServiceResetterImpl implements NdDeploymentManagerServiceResetter, 
NdDeploymentManagerServiceResetterRemote {
 
  /**
   * Server to which the Deployment Manager organized with the resetter belongs.
   */
  private NdServer server;

  
  /**
   * Constructor
   * 
   * @param server
   *          Server to which the Deployment Manager organized with the
   *          resetter belongs.
   * 
   */
  NdDeploymentManagerServiceResetterImpl(NdServer server) {
    this.server = server;
  }

  /**
   * {@inheritDoc}
   */
  public void resetService(String serviceName) throws NdDeploymentManagerException {
    NdService service = null;
    NdManagedServiceManager serviceManager = null;

    try {
      service = server.getService(serviceName);
      // The cast assumes the server's service manager is a managed one; any other kind throws
      // ClassCastException, which the RuntimeException handler below wraps.
      serviceManager = (NdManagedServiceManager) server.getServiceManager();
      serviceManager.resetService(service);
    }
    catch (NdServiceException e) {
      throw(new NdDeploymentManagerException(e));
    }
    catch (NdServiceManagerException e) {
      throw(new NdDeploymentManagerException(e));
    }
    catch(RuntimeException e) {
      throw(new NdDeploymentManagerException(e));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void resetRemoteService(String serviceName) throws RemoteException {
    try {
      resetService(serviceName);
    }
    catch (Exception e) {
      throw (new RemoteException(NdStrings.getString("ErrorWhileResettingService"), e));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void ping() throws RemoteException {
  }
 
}
