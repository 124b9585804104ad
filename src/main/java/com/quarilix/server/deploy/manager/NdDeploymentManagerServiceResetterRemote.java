package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

import java.rmi.RemoteException;

/**
 * <code>NdDeploymentManagerServiceResetterRemote</code> is the remote variant of the <a href="NdDeploymentManagerServiceResetter.html">NdDeploymentManagerServiceResetter</a> interface.
 */
public interface NdDeploymentManagerServiceResetterRemote extends NdNativeRemoteObject
{
  /**
   * Resets the state of a service on an agent with the specified name.
   * 
   * @param serviceName The name of the service to reset
   */
  public void resetRemoteService(String serviceName) throws RemoteException;
}
