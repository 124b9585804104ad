package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdStatefulServer;
import com.quarilix.server.local.NdLocalServerException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The <code>NdStatefulRmiServerBase</code> class is the base implementation of the
 * <code>NdStatefulRmiServer</code> interface.
 * </p>
 *
 * <p>
 * This implementation forwards all calls to the embedded <code>NdStatefulServer</code> object.
 * </p>
 */
public class NdStatefulRmiServerBase extends UnicastRemoteObject implements NdStatefulRmiServer
{
  // instance variables

  private NdStatefulServer  server;  // Wrapped local stateful server

  /**
   * <p>
   * Constructor - Creates a local stateful server object from the specified server configuration.
   *
   * @param config The server configuration.
   *
   * @exception RemoteException Thrown on a networking error.
   * </p>
   */
  public NdStatefulRmiServerBase(NdServerConfig config)
  throws RemoteException
  {
    try
    {
      // Any Exception while creating the local server, checked or unchecked, becomes
      // RemoteException with the config in its message.
      server = NdStatefulServer.createStatefulServer(config);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToCreateRmiServer", config), e);
    }
  }

  /**
   * <p>
   * Called to create a new session against a questioning service.
   * </p>
   *
   * @param serviceId The service identifier.
   *
   * @return The identifier of the session created against the questioning service.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public String createSession(String serviceId)
  throws RemoteException
  {
    String  sessionId = null;

    try
    {
      // Wrapped exceptions keep the original as cause, so remote clients can reach it through
      // getCause.
      sessionId = server.createSession(serviceId);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToCreateSession", serviceId), e);
    }

    return sessionId;
  }

  /**
   * <p>
   * Called to create a new session against a questioning service.
   * </p>
   *
   * @param serviceId        The service identifier.
   * @param clientContextId  The ID of the client context to be associated with the session.
   *
   * @return The identifier of the session created against the questioning service.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public String createSession(String serviceId, String clientContextId)
  throws RemoteException
  {
    String  sessionId = null;

    try
    {
      sessionId = server.createSession(serviceId, clientContextId);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatPair("FailedToCreateSessionClientCtx", serviceId, clientContextId), e);
    }

    return sessionId;
  }

  /**
   * <p>
   * This method invokes the service specified by the service session.
   * </p>
   *
   * @param sessionId  The ID of the session created against the service.
   * @param inputs     The service inputs.
   *
   * @return The execution results.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object invokeSession(String sessionId, Object[] inputs)
  throws RemoteException
  {
    // Same as passing a null asyncInfo.
    return invokeSession(sessionId, null, inputs);
  }

  /**
   * <p>
   * This method invokes the service specified by the service session.
   * </p>
   *
   * @param sessionId  The ID of the session created against the service.
   * @param asyncInfo  The asynchronous invocation information, or null.
   * @param inputs     The service inputs.
   *
   * @return The execution results.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object invokeSession(String sessionId, String asyncInfo, Object[] inputs)
  throws RemoteException
  {
    Object  answer = null;

    try
    {
      // Only these three exception types are wrapped. An unchecked exception from the wrapped call
      // passes through unwrapped.
      answer = server.invokeSession(sessionId, asyncInfo, inputs);
    }
    catch (NdLocalServerException e)
    {
      // The message includes asyncInfo, which is null when the two-argument overload was used.
      throw new RemoteException(NdStrings.formatPair("FailedInvokingSession", sessionId, asyncInfo), e);
    }
    catch (NdServiceSessionException e)
    {
      throw new RemoteException(NdStrings.formatPair("FailedInvokingSession", sessionId, asyncInfo), e);
    }
    catch (NdServiceException e)
    {
      throw new RemoteException(NdStrings.formatPair("FailedInvokingSession", sessionId, asyncInfo), e);
    }

    return answer;
  }

  /**
   * <p>
   * Converts a local <code>NdServiceQuestionsEvent</code> or <code>NdServiceUnansweredQuestionsEvent</code>
   * object to a remotable equivalent.
   * </p>
   */
  private Object
  toRmiEvent(Object event)
  throws RemoteException
  {
    // Null and events of other types are returned unchanged. An unanswered questions event becomes
    // an exported remote object, so a client's setAnsweredQuestions call runs here against the
    // local event.
    Object  rtnEvent = event;

    if (event instanceof NdServiceQuestionsEvent)
      rtnEvent = new NdRmiServiceQuestionsEvent((NdServiceQuestionsEvent)event);
    else if (event instanceof NdServiceUnansweredQuestionsEvent)
      rtnEvent = new NdRmiServiceUnansweredQuestionsEventBase((NdServiceUnansweredQuestionsEvent)event);

    return rtnEvent;
  }

  /**
   * <p>
   * Returns the next session event, waiting at most for the specified timeout.
   * </p>
   *
   * @param sessionId   The ID of the session created against a questioning service.
   * @param timeoutMsec The timeout in milliseconds.
   *
   * @return The event, converted to its remotable equivalent where it is a questions or unanswered
   *         questions event.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object getNextSessionEvent(String sessionId, long timeoutMsec)
  throws RemoteException
  {
    Object  nextEvent = null;

    try
    {
      // Conversion sits inside the try, so a failed export is also reported as
      // FailedToRetrieveSessionEvent.
      nextEvent = toRmiEvent(server.getNextSessionEvent(sessionId, timeoutMsec));
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToRetrieveSessionEvent", sessionId), e);
    }

    return nextEvent;
  }

  /**
   * <p>
   * Returns the next session event.
   * </p>
   *
   * @param sessionId The ID of the session created against a questioning service.
   *
   * @return The event, converted to its remotable equivalent where it is a questions or unanswered
   *         questions event.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public Object getNextSessionEvent(String sessionId)
  throws RemoteException
  {
    Object  nextEvent = null;

    try
    {
      nextEvent = toRmiEvent(server.getNextSessionEvent(sessionId));
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToRetrieveSessionEvent", sessionId), e);
    }

    return nextEvent;
  }

  /**
   * <p>
   * Continues a service session.
   * </p>
   *
   * @param sessionId The ID of the session created against a questioning service.
   *
   * @return The result returned by the wrapped server.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public String continueSession(String sessionId)
  throws RemoteException
  {
    String  continuationEventId = null;

    try
    {
      continuationEventId = server.continueSession(sessionId);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToContinueSession", sessionId), e);
    }

    return continuationEventId;
  }

  /**
   * <p>
   * Terminates a service session.
   * </p>
   *
   * @param sessionId The ID of the session created against a questioning service.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void terminateSession(String sessionId)
  throws RemoteException
  {
    try
    {
      server.terminateSession(sessionId);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToTerminateSession", sessionId), e);
    }
  }

  /**
   * <p>
   * Aborts a service session.
   * </p>
   *
   * @param sessionId The ID of the session to abort.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void abortSession(String sessionId)
  throws RemoteException
  {
    try
    {
      server.abortSession(sessionId);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToAbortSession", sessionId), e);
    }
  }

  /**
   * <p>
   * Resets a service.
   * </p>
   *
   * @param serviceName The service name.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void resetService(String serviceName)
  throws RemoteException
  {
    try
    {
      server.resetService(serviceName);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.formatSingle("FailedToResetRmiService", serviceName), e);
    }
  }

  /**
   * <p>
   * Shuts the server down.
   * </p>
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void shutdown()
  throws RemoteException
  {
    try
    {
      server.shutdown();
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.getString("FailedToShutdownRmiServer"), e);
    }
  }

  // Protected methods

  protected NdStatefulServer  getServer()
  {
    // Gives subclasses the wrapped server directly, without the RemoteException wrapping applied
    // above.
    return server;
  }
}
