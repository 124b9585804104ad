/*
 * Declares the remote contract for session-based calls. createSession, optionally given a client
 * cookie, returns a String that the other session methods take as sessionID, to invoke operations,
 * continue, or fetch events with an optional timeout, and finally to terminate or abort.
 * resetService and shutdown are addressed by service name or to the whole server rather than to a
 * session.
 */
package com.quarilix.server.deploy.rmi;

public interface NdStatefulRmiServer extends java.rmi.Remote
{
    public String createSession(String serviceID, String clientCookie) throws java.rmi.RemoteException;
    public String createSession(String serviceID) throws java.rmi.RemoteException;
    public Object invokeSession(String sessionID, String operationName, Object[] parameters) throws java.rmi.RemoteException;
    public Object invokeSession(String sessionID, Object[] parameters) throws java.rmi.RemoteException;
    public String continueSession(String sessionID) throws java.rmi.RemoteException;
    public Object getNextSessionEvent(String sessionID) throws java.rmi.RemoteException;
    public Object getNextSessionEvent(String sessionID, long timeout) throws java.rmi.RemoteException;
    public void terminateSession(String sessionID) throws java.rmi.RemoteException;
    public void abortSession(String sessionID) throws java.rmi.RemoteException;
    public void resetService(String serviceName) throws java.rmi.RemoteException;
    public void shutdown() throws java.rmi.RemoteException;
}
