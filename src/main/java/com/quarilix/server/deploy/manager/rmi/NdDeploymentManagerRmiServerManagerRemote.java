/*
 * Declares the four remote calls a server manager offers over RMI: registering and unregistering a
 * server by id, reporting its own name, and returning project loader info for a server id and a
 * service info. Every call can fail with RemoteException.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface NdDeploymentManagerRmiServerManagerRemote
  extends Remote
{
  public abstract void addRemoteServer(String serverId)
    throws RemoteException;
  
  public abstract void removeRemoteServer(String serverId)
    throws RemoteException;
  
  public abstract String getRemoteServerManagerName()
    throws RemoteException;
  
  public abstract NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(String serverId, NdDeploymentManagerServiceInfo serviceInfo)
    throws RemoteException;
}
