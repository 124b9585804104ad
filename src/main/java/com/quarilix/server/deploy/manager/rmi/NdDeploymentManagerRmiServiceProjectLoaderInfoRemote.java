/*
 * Remote methods of a service project loader info, each mirroring a local method but declaring
 * RemoteException. The adapter uses the service name, project file bytes and the initial and
 * current serial numbers; the server-side holder implements all six.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.util.NdGUID;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface NdDeploymentManagerRmiServiceProjectLoaderInfoRemote
  extends Remote
{
  public abstract String getRemoteServiceName()
    throws RemoteException;
  
  public abstract NdRulesProjectLoader getRemoteProjectLoader()
    throws RemoteException;
  
  public abstract NdSerializedRulesProjectLoader getRemoteSerializedProjectLoader()
    throws RemoteException;
  
  public abstract byte[] getRemoteSerializedProjectFileContents()
    throws RemoteException;
  
  public abstract NdGUID getInitialRemoteLoaderSerialNb()
    throws RemoteException;
  
  public abstract NdGUID getCurrentRemoteLoaderSerialNb()
    throws RemoteException;
}
