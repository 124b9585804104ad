package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

import java.rmi.RemoteException;

/**
 * <code>NdDeploymentManagerServiceProjectLoaderInfoRemote</code> is the remote 
 * variant of the <a href="NdDeploymentManagerServiceProjectLoaderInfo.html">NdDeploymentManagerServiceProjectLoaderInfo</a>
 * interface.
 */
public interface NdDeploymentManagerServiceProjectLoaderInfoRemote extends NdNativeRemoteObject
{
  /**
   * Gets the name of the service associated with this project loader.
   *
   * @throws RemoteException An error occurred while attempting to
   *                         retrieve the service name.
   * @return The service name associated with this project loader.
   */
  String getRemoteServiceName() throws RemoteException;

  /**
   * Gets the serialized project file contents.
   *
   * @return the serialized project contents
   */
  public byte[] getRemoteSerializedProjectFileContents() throws RemoteException;

  /**
   * Gets the rules project status.
   *
   * @return the rules project status
   */
  public NdRulesProjectStatus getRemoteRulesProjectStatus() throws RemoteException;
}
