/*
 * Exposes a stateful asynchronous server over RMI by passing each remote call to an
 * NdAsynchronousStatefulServer that the constructor builds from the configuration. A caller gets a
 * session id from createSession and passes it back to invoke the session, pull its events,
 * continue it, and terminate or abort it. On failure each method throws a RemoteException whose
 * message comes from an NdStrings key and the call's arguments, with the server's exception as its
 * cause. Question events pulled from a session are swapped for RMI wrappers before they are
 * returned.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdAsynchronousStatefulServer;
import com.quarilix.server.local.NdLocalServerException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class NdAsynchronousStatefulRmiServerBase extends UnicastRemoteObject
  implements NdAsynchronousStatefulRmiServer
{
  /**
   * Assigned only in the constructor; getServer gives subclasses direct access to it.
   */
  private NdAsynchronousStatefulServer server;

  /**
   * The UnicastRemoteObject superclass exports this object before this body runs; any exception
   * from building the server, checked or unchecked, is rethrown as a RemoteException that names
   * the config.
   */
  public NdAsynchronousStatefulRmiServerBase(NdServerConfig config)
    throws RemoteException
  {
    try
    {
      server = NdAsynchronousStatefulServer.createAsynchronousStatefulServer(config);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToCreateRmiServer", config), ex);
    }
  }

  /**
   * Passes the client context id through to the server and returns the server's id unchanged; the
   * failure message carries both the service name and the context id.
   */
  public String createSession(String serviceName, String clientContextId)
    throws RemoteException
  {
    String sessionId = null;
    try
    {
      sessionId = server.createSession(serviceName, clientContextId);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatPair("FailedToCreateSessionClientCtx", serviceName, clientContextId), ex);
    }
    return sessionId;
  }

  public String createSession(String serviceName)
    throws RemoteException
  {
    String sessionId = null;
    try
    {
      sessionId = server.createSession(serviceName);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToCreateSession", serviceName), ex);
    }
    return sessionId;
  }

  /**
   * Delegates with a null client context id, so a failure message shows null in the context slot.
   */
  public Object invokeSession(String sessionId, Object[] parameters)
    throws RemoteException
  {
    return invokeSession(sessionId, null, parameters);
  }

  /**
   * Only the three listed server exception types become RemoteExceptions, all with the same
   * message; an unchecked exception from the server passes out as it is, unlike the other methods
   * here, which catch Exception.
   */
  public Object invokeSession(String sessionId, String clientContextId, Object[] parameters)
    throws RemoteException
  {
    Object returnValue = null;
    try
    {
      returnValue = server.invokeSession(sessionId, clientContextId, parameters);
    }
    catch (NdLocalServerException ex)
    {
      throw new RemoteException(
        NdStrings.formatPair("FailedInvokingSession", sessionId, clientContextId), ex);
    }
    catch (NdServiceSessionException ex)
    {
      throw new RemoteException(
        NdStrings.formatPair("FailedInvokingSession", sessionId, clientContextId), ex);
    }
    catch (NdServiceException ex)
    {
      throw new RemoteException(
        NdStrings.formatPair("FailedInvokingSession", sessionId, clientContextId), ex);
    }
    return returnValue;
  }

  /**
   * Wraps the two question event types and returns any other object, including null, unchanged. If
   * building a wrapper fails, the exception surfaces in the caller's catch block and is converted
   * there.
   */
  private Object wrapEvent(Object event) throws RemoteException {
    Object wrappedEvent = event;
    if ((event instanceof NdServiceQuestionsEvent)) {
      wrappedEvent = new NdRmiServiceQuestionsEvent((NdServiceQuestionsEvent)event);
    }
    else if ((event instanceof NdServiceUnansweredQuestionsEvent)) {
      wrappedEvent = new NdRmiServiceUnansweredQuestionsEventBase((NdServiceUnansweredQuestionsEvent)event);
    }
    return wrappedEvent;
  }

  /**
   * The timeout goes straight to the server, and its result is wrapped like any other, so a null
   * result comes back as null.
   */
  public Object getNextSessionEvent(String sessionId, long timeout)
    throws RemoteException
  {
    Object nextEvent = null;
    try
    {
      nextEvent = wrapEvent(server.getNextSessionEvent(sessionId, timeout));
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToRetrieveSessionEvent", sessionId), ex);
    }
    return nextEvent;
  }

  public Object getNextSessionEvent(String sessionId)
    throws RemoteException
  {
    Object nextEvent = null;
    try
    {
      nextEvent = wrapEvent(server.getNextSessionEvent(sessionId));
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToRetrieveSessionEvent", sessionId), ex);
    }
    return nextEvent;
  }

  public String continueSession(String sessionId)
    throws RemoteException
  {
    String information = null;
    try
    {
      information = server.continueSession(sessionId);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToContinueSession", sessionId), ex);
    }
    return information;
  }

  /**
   * terminateSession and abortSession differ only in the server method they call and the message
   * key used on failure.
   */
  public void terminateSession(String sessionId)
    throws RemoteException
  {
    try
    {
      server.terminateSession(sessionId);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToTerminateSession", sessionId), ex);
    }
  }

  public void abortSession(String sessionId)
    throws RemoteException
  {
    try
    {
      server.abortSession(sessionId);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToAbortSession", sessionId), ex);
    }
  }

  public void resetService(String serviceName)
    throws RemoteException
  {
    try
    {
      server.resetService(serviceName);
    }
    catch (Exception ex)
    {
      throw new RemoteException(
        NdStrings.formatSingle("FailedToResetRmiService", serviceName), ex);
    }
  }

  public void shutdown()
    throws RemoteException
  {
    try
    {
      server.shutdown();
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("FailedToShutdownRmiServer"), ex);
    }
  }

  /**
   * Callers of this server bypass the RemoteException conversion done by the public methods.
   */
  protected NdAsynchronousStatefulServer getServer() {
    return server;
  }
}
