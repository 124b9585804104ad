package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

import java.rmi.RemoteException;

/**
 * Remote form of the server manager. Each method declares RemoteException; the implementation
 * reports and wraps every failure in it.
 */
public interface NdDeploymentManagerServerManagerRemote
        extends NdNativeRemoteObject {

    public abstract void addRemoteServer(String s)
            throws RemoteException;

    public abstract NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(String s, NdDeploymentManagerServiceInfo ndDeploymentManagerServiceInfo)
            throws RemoteException;

    public abstract void removeRemoteServer(String s)
            throws RemoteException;

    public abstract String getRemoteServerManagerName()
            throws RemoteException;
}
