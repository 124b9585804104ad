/*
 * Declares remote calls that add or remove a server by id, fetch a service's project loader info
 * for a given server, and return the manager's name; each call can throw RemoteException.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

import java.rmi.RemoteException;

public interface NdDeploymentManagerServerManagerRemote
        extends NdNativeRemoteObject {

    public abstract void addRemoteServer(String serverId)
            throws RemoteException;

    public abstract NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(String serverId, NdDeploymentManagerServiceInfo serviceInfo)
            throws RemoteException;

    public abstract void removeRemoteServer(String serverId)
            throws RemoteException;

    public abstract String getRemoteServerManagerName()
            throws RemoteException;
}
