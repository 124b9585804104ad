/*
 * Declares the remote contract for stateless calls: each invokeService names its service directly,
 * optionally with an operation name and a client context string, so no session identifier carries
 * over between calls. resetService and shutdown match those of the session-based interface.
 */
package com.quarilix.server.deploy.rmi;

/**
 * ND stateless RMI server.
 *
 */
public interface NdStatelessRmiServer extends java.rmi.Remote {
    public Object invokeService(String serviceName, String operationName, Object[] parameters) throws java.rmi.RemoteException;
    public Object invokeService(String serviceName, Object[] parameters) throws java.rmi.RemoteException;
    public Object invokeService(String serviceName, String clientContext, String operationName, Object[] arguments) throws java.rmi.RemoteException;
    public void resetService(String serviceName) throws java.rmi.RemoteException;
    public void shutdown() throws java.rmi.RemoteException;
}
