package com.quarilix.server.deploy.rmi.jni;

import com.quarilix.server.base.NdServerId;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A stateless RMI based server where services can be invoked remotely.
 *
 */
public interface NdRmiJniStatelessServer extends Remote
{
    /**
     * Registers a client with the server.
     */
    public void connect(Serializable authorization) throws RemoteException;
    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer}
     */
    public Object invokeService(Serializable authorization, String serviceName, String operationName,
            Object[] arguments) throws RemoteException;
    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer}
     */
    public void resetService(Serializable authorization, String serviceName) throws RemoteException;
    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#shutdown()}; the underlying
     * server is only shut down when the last connected entity calls this method.
     */
    public void shutdown(Serializable authorization) throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#getServerId()}
     */
    public NdServerId getServerId() throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#getServiceNames()}
     */
    public String[] getServiceNames() throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#waitForServiceInitialization(String, long)}
     */
    public void waitForServiceInitialization(String serviceName, long timeout) throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#waitForServiceInitialization(String)}
     */
    public void waitForServiceInitialization(String serviceName)  throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#resetServiceAndWaitForReset(String, long)}
     */
    public void resetServiceAndWaitForReset(Serializable authorization,
        String serviceName, long timeout) throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#resetServiceAndWaitForReset(String)}
     */
    public void resetServiceAndWaitForReset(Serializable authorization, String serviceName)
        throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#getNextException()}
     */
    public Throwable getNextException() throws RemoteException;

    /**
     * {@link com.quarilix.server.deploy.NdMonitoredStatelessServer#getServiceState(String)}
     */
    public String getServiceState(String serviceName)  throws RemoteException;
}
