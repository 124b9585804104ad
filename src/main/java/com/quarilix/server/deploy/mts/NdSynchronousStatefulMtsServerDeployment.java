/*
 * Exposes stateful service sessions to COM clients running under MTS transactions. Clients create,
 * load, clone, invoke, inspect, save and end sessions by a string session id, and get monitor and
 * wrapper objects for the server and its services. Most public operations do their work between
 * prepareTxContext, which marks the MTS context for abort, and validateTxContext, which marks it
 * complete, so an exception thrown between the two leaves the transaction marked for abort.
 * Sessions are found through the inherited getExistingServiceSession or getServiceSession. Values
 * returned to COM are wrapped through the ComServerFactory registry, and many operations wrap
 * runtime failures in NdLocalServerException, report them through notifyException and rethrow
 * them.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.server.base.NdPersistableServiceSession;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.ServerReference;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentUtil;
import com.quarilix.server.deploy.NdServiceSessionDeployment;
import com.quarilix.server.deploy.NdSynchronousStatefulServerDeployment;
import com.quarilix.server.deploy.com.ComServerFactory;
import com.quarilix.server.deploy.com.ComWrapperFactory;
import com.quarilix.server.deploy.com.NdComInteractiveServiceSession;
import com.quarilix.server.deploy.com.NdComServerMonitor;
import com.quarilix.server.deploy.com.NdComServiceAgentMonitor;
import com.quarilix.server.deploy.com.NdComServiceManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceMonitor;
import com.quarilix.server.deploy.com.NdComServiceQuestionsEvent;
import com.quarilix.server.deploy.com.NdComServiceSessionManagerMonitor;
import com.quarilix.server.deploy.com.NdComServiceSessionMonitor;
import com.quarilix.server.deploy.com.NdComSystemErrStreamMonitor;
import com.quarilix.server.deploy.com.NdComSystemOutStreamMonitor;
import com.quarilix.server.deploy.com.NdComWrapper;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.util.NdSessionStateSerializer;
import com.ms.com.Variant;
import com.ms.mtx.IObjectControl;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Session storage, lookup and activation come from NdSynchronousStatefulServerDeployment, and this
 * class adds the COM-facing entry points. IObjectControl adds the MTS lifecycle callbacks at the
 * end of the class.
 */
public class NdSynchronousStatefulMtsServerDeployment extends NdSynchronousStatefulServerDeployment
  implements IObjectControl
{
  /**
   * Turns an internal session into the string id handed to COM clients by casting its session
   * deployment and reading its session id. Every createSession, loadSession and cloneSession
   * result passes through here.
   */
  static String toSessionId(NdPersistableServiceSession session)
  {
    return ((NdServiceSessionDeployment)session
      .getServiceSessionDeploymentInternal()).getSessionId();
  }

  @Override
  public void setServerDeploymentContext(NdServerDeploymentContext deploymentContext)
    throws NdLocalServerException
  {
    super.setServerDeploymentContext(deploymentContext);
  }

  /**
   * The deployment object itself is returned as the persistable session. It is activated first
   * only when it is not already active, so an active session is not activated a second time.
   */
  @Override
  protected NdPersistableServiceSession createPersistableServiceSession(NdServiceSessionDeployment deployment)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    if (!deployment.isActivated()) {
      deployment.activateSession();
    }
    return deployment;
  }

  /**
   * Has no setup of its own; state comes from the superclass and from setServerDeploymentContext.
   */
  protected NdSynchronousStatefulMtsServerDeployment()
  {
  }

  @Override
  protected void validateServerConfiguration(NdServerConfig config)
    throws NdInvalidServerConfigurationException
  {
    ComServerFactory.validateConfig(this, config);
    // Sets true only as a default. The check below still rejects any configuration whose effective
    // value stays false, such as one that sets it to false explicitly.
    config.useCallingContextDefault(true);
    if (!config.getUseCallingContext())
      throw new NdInvalidServerConfigurationException(getServerId(), 
        NdStrings.getMessage("ComStatefulServerMustSetUseCallingContextTrue"));
  }

  @Override
  protected boolean isReleaseServiceArgsEnabled()
  {
    // Returning true turns on the inherited release of service arguments for this deployment.
    return true;
  }

  // The transaction is marked for abort until the call completes successfully.
  @Override
  protected void prepareTxContext()
  {
    invalidateTxContext();
  }

  @Override
  protected void validateTxContext()
  {
    NdMtsContext.setComplete();
  }

  @Override
  protected void invalidateTxContext()
  {
    NdMtsContext.setAbort();
  }

  /**
   * Unlike most operations here, the create and load entry points do not mark the transaction
   * context themselves.
   */
  public String createSession(String serviceName, String persistentSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(createDeploymentSession(serviceName, persistentSessionId));
  }

  public String createSession(String serviceName)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(createDeploymentSession(serviceName));
  }

  /**
   * The returned id names the newly loaded session built from sessionState.
   */
  public String loadSession(String serviceName, byte[] sessionState, String persistentSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(loadDeploymentSession(serviceName, sessionState, persistentSessionId));
  }

  public String loadSession(String serviceName, byte[] sessionState)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    return toSessionId(loadDeploymentSession(serviceName, sessionState));
  }

  /**
   * The internal id is wrapped through the COM registry before it is returned. If the lookup
   * throws, validateTxContext is skipped and the transaction stays marked for abort.
   */
  public NdServiceSessionId getInternalSessionId(String clientSessionId)
    throws NdLocalServerException
  {
    prepareTxContext();
    NdServiceSessionId sessionId = getExistingServiceSession(clientSessionId)
      .getInternalSessionId();
    NdServiceSessionId wrappedSessionId = (NdServiceSessionId)ComServerFactory.getComRegistry()
      .wrap(sessionId);
    validateTxContext();
    return wrappedSessionId;
  }

  /**
   * The accessors from here to getDescription share one shape: find the session by client id, read
   * one property, then mark the transaction complete. A failed lookup propagates its exception as
   * is, with the abort mark still set.
   */
  public String getPersistentSessionId(String clientSessionId)
    throws NdLocalServerException
  {
    prepareTxContext();
    String persistentSessionId = getExistingServiceSession(clientSessionId)
      .getPersistentSessionId();
    validateTxContext();
    return persistentSessionId;
  }

  public String getClientContextId(String clientSessionId)
    throws NdLocalServerException
  {
    prepareTxContext();
    String clientContextId = getExistingServiceSession(clientSessionId)
      .getClientContextId();
    validateTxContext();
    return clientContextId;
  }

  public NdService getServiceForSession(String clientSessionId)
    throws NdLocalServerException
  {
    prepareTxContext();
    NdService service = getExistingServiceSession(clientSessionId)
      .getService();
    validateTxContext();
    return service;
  }

  public String getDescription(String clientSessionId)
    throws NdLocalServerException
  {
    prepareTxContext();
    String description = getExistingServiceSession(clientSessionId)
      .getDescription();
    validateTxContext();
    return description;
  }

  /**
   * Only RuntimeExceptions are wrapped and passed to notifyException. The declared checked
   * exceptions propagate unchanged, and in both cases validateTxContext is skipped, so the
   * transaction stays marked for abort.
   */
  public Variant invokeSessionN(String clientSessionId, String methodName, Variant[] params)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      // Parameters are converted by ComServerFactory before they reach the session under the given
      // method name. The session's result is cast to Variant, so a result of another type would
      // raise a ClassCastException that the catch below wraps as FailedToInvokeSession.
      Variant[] convertedParams = 
        ComServerFactory.convertVariants(params);
      Variant result = (Variant)getExistingServiceSession(clientSessionId)
        .invokeSession(methodName, convertedParams);
      validateTxContext();
      return result;
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  /**
   * Uses the same transaction marks and error handling as the named overload, but invokes the
   * session without a method name.
   */
  public Variant invokeSessionN(String clientSessionId, Variant[] params)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(params);
      Variant result = 
        (Variant)getExistingServiceSession(clientSessionId)
        .invokeSession(params);
      validateTxContext();
      return result;
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  /**
   * Answers arrive as COM question events and are unwrapped by ComServerFactory before they are
   * passed to invokeSessionWithAnswers along with the parameters.
   */
  public Variant invokeSessionWithAnswersN(String clientSessionId, String methodName, Variant[] params, NdComServiceQuestionsEvent[] answers)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(params);
      Variant result = 
        (Variant)getExistingServiceSession(clientSessionId)
        .invokeSessionWithAnswers(methodName, params, 
        ComServerFactory.unwrapQuestionsEvents(answers));
      validateTxContext();
      return result;
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  public Variant invokeSessionWithAnswersN(String clientSessionId, Variant[] params, NdComServiceQuestionsEvent[] answers)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      ComServerFactory.convertVariants(params);
      Variant result = 
        (Variant)getExistingServiceSession(clientSessionId)
        .invokeSessionWithAnswers(params, 
        ComServerFactory.unwrapQuestionsEvents(answers));
      validateTxContext();
      return result;
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToInvokeSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  /**
   * Failures here use the FailedOperationOnSession message rather than FailedToInvokeSession,
   * because this only queries the session.
   */
  public boolean hasPendingQuestions(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try {
      prepareTxContext();
      boolean pending = 
        getExistingServiceSession(clientSessionId)
        .hasPendingQuestions();
      validateTxContext();
      return pending;
    }
    catch (RuntimeException e) {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedOperationOnSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  public NdComServiceQuestionsEvent[] getPendingQuestions(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    try
    {
      prepareTxContext();
      NdServiceQuestionsEvent[] questions = 
        getExistingServiceSession(clientSessionId)
        .getPendingQuestions();
      // Each question is wrapped as the NdServiceQuestionsEvent interface and cast to the COM
      // event type, keeping length and order; with no questions the result is an empty array. A
      // null array from the session would throw NullPointerException here, and the catch below
      // wraps it.
      int i = questions.length;
      NdComServiceQuestionsEvent[] comQuestions = 
        new NdComServiceQuestionsEvent[i];
      ComWrapperFactory registry = 
        ComServerFactory.getComRegistry();
      for (int j = 0; j < i; j++)
      {
        comQuestions[j] = ((NdComServiceQuestionsEvent)registry.wrapAs(questions[j], 
          NdServiceQuestionsEvent.class));
      }
      validateTxContext();
      return comQuestions;
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedOperationOnSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  /**
   * Terminates and then destroys the session. The lookup requires the session to exist, so an
   * unknown id fails here, unlike in abortSession.
   */
  public void terminateSession(String clientSessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException
  {
    try
    {
      prepareTxContext();
      NdServiceSessionDeployment deployment = getExistingServiceSession(clientSessionId);
      deployment.terminateSession();
      deployment.destroySession();
      validateTxContext();
      return;
    }
    catch (NdServiceSessionException e)
    {
      // The three declared exception types are rethrown as they are. Only other NdServerException
      // types are wrapped with this server's id, and only runtime failures are also reported
      // through notifyException.
      throw e;
    }
    catch (NdServiceException e)
    {
      throw e;
    }
    catch (NdLocalServerException e)
    {
      throw e;
    }
    catch (NdServerException e)
    {
      throw new NdLocalServerException(getServerId(), 
        e);
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToTerminateSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  public void abortSession(String clientSessionId)
    throws NdLocalServerException, NdServiceException, NdServiceSessionException
  {
    try
    {
      prepareTxContext();
      // getServiceSession may return null for an unknown id. In that case nothing is aborted, yet
      // the transaction is still marked complete, so aborting a missing session returns normally.
      NdServiceSessionDeployment deployment = getServiceSession(clientSessionId);
      if (deployment != null)
      {
        // The abort runs before destroySession, in the same order as terminateSession's
        // terminate-then-destroy.
        deployment.abortSession();
        deployment.destroySession();
      }
      validateTxContext();
      return;
    }
    catch (NdServiceSessionException e)
    {
      throw e;
    }
    catch (NdServiceException e)
    {
      throw e;
    }
    catch (NdLocalServerException e)
    {
      throw e;
    }
    catch (NdServerException e)
    {
      throw new NdLocalServerException(getServerId(), 
        e);
    }
    catch (RuntimeException e)
    {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage("FailedToAbortSession", clientSessionId), 
        e);
      notifyException(exception);
      throw exception;
    }
  }

  /**
   * The monitor getters declare no checked exceptions, so a failure to get the server handle is
   * rethrown as NdLocalServerRuntimeException with the ErrorInitializingServer message, leaving
   * the abort mark set.
   */
  public NdComServerMonitor getMonitoredServer()
  {
    prepareTxContext();
    ServerReference serverReference = null;
    try {
      serverReference = getServerHandle();
    } catch (NdLocalServerException e) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), e);
    }
    NdComServerMonitor monitor = 
      ComServerFactory.createServerMonitor(getServerId(), serverReference);
    validateTxContext();
    return monitor;
  }

  public NdComSystemOutStreamMonitor getMonitoredSystemOutStream()
  {
    prepareTxContext();
    ServerReference serverReference = null;
    try {
      serverReference = getServerHandle();
    } catch (NdLocalServerException e) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), e);
    }
    NdComSystemOutStreamMonitor monitor = 
      ComServerFactory.createSystemOutStreamMonitor(
      getServerId(), serverReference);
    validateTxContext();
    return monitor;
  }

  public NdComSystemErrStreamMonitor getMonitoredSystemErrStream()
  {
    prepareTxContext();
    ServerReference serverReference = null;
    try {
      serverReference = getServerHandle();
    } catch (NdLocalServerException e) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        NdStrings.getMessage("ErrorInitializingServer"), e);
    }
    NdComSystemErrStreamMonitor monitor = 
      ComServerFactory.createSystemErrStreamMonitor(
      getServerId(), serverReference);
    validateTxContext();
    return monitor;
  }

  /**
   * No session lookup happens here; only the factory call lies between the two transaction marks.
   */
  public NdComServiceMonitor getMonitoredService(NdService service)
  {
    prepareTxContext();
    NdComServiceMonitor monitor = 
      ComServerFactory.createServiceMonitor(getServerId(), service);
    validateTxContext();
    return monitor;
  }

  public NdComServiceSessionManagerMonitor getMonitoredServiceSessionManager(NdService service)
  {
    prepareTxContext();
    NdComServiceSessionManagerMonitor monitor = 
      ComServerFactory.createServiceSessionManagerMonitor(
      getServerId(), service);
    validateTxContext();
    return monitor;
  }

  public NdComServiceManagerMonitor getMonitoredServiceManager(NdServiceManager serviceManager)
  {
    prepareTxContext();
    NdComServiceManagerMonitor monitor = 
      ComServerFactory.createServiceManagerMonitor(getServerId(), serviceManager);
    validateTxContext();
    return monitor;
  }

  /**
   * Finds the session with getExistingServiceSession and passes its internal session id to the
   * monitor, whereas getMonitoredServiceAgent passes the caller's string id as given.
   */
  public NdComServiceAgentMonitor getMonitoredServiceAgentForSession(String clientSessionId)
  {
    prepareTxContext();
    NdServiceSessionDeployment deployment = null;
    NdService service = null;
    try {
      deployment = getExistingServiceSession(clientSessionId);
      service = deployment.getService();
    } catch (NdLocalServerException e) {
      // Lookup failures become runtime exceptions so that the signature can stay free of checked
      // exceptions.
      throw new NdLocalServerRuntimeException(getServerId(), 
        e);
    }
    NdComServiceAgentMonitor monitor = 
      ComServerFactory.createServiceAgentMonitor(getServerId(), service, 
      deployment.getInternalSessionId());
    validateTxContext();
    return monitor;
  }

  public NdComServiceAgentMonitor getMonitoredServiceAgent(NdService service, String clientSessionId)
  {
    prepareTxContext();
    NdComServiceAgentMonitor monitor = 
      ComServerFactory.createServiceAgentMonitor(getServerId(), 
      service, clientSessionId);
    validateTxContext();
    return monitor;
  }

  public NdComServiceSessionMonitor getMonitoredServiceSessionForSession(String clientSessionId)
  {
    prepareTxContext();
    NdServiceSessionDeployment deployment = null;
    NdService service = null;
    try {
      // Looks up with getServiceSession rather than getExistingServiceSession, then builds the
      // monitor from the session's service and internal session id.
      deployment = getServiceSession(clientSessionId);
      service = deployment.getService();
    } catch (NdLocalServerException e) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        e);
    }
    NdComServiceSessionMonitor monitor = 
      ComServerFactory.createServiceSessionMonitor(getServerId(), service, 
      deployment.getInternalSessionId());
    validateTxContext();
    return monitor;
  }

  /**
   * No session lookup happens here; the service and client id go to the factory exactly as given.
   */
  public NdComServiceSessionMonitor getMonitoredServiceSession(NdService service, String clientSessionId)
  {
    prepareTxContext();
    NdComServiceSessionMonitor monitor = 
      ComServerFactory.createServiceSessionMonitor(getServerId(), 
      service, clientSessionId);
    validateTxContext();
    return monitor;
  }

  public NdComInteractiveServiceSession getInteractiveServiceSession(String clientSessionId)
  {
    prepareTxContext();
    NdServiceSessionDeployment deployment = null;
    NdService service = null;
    try {
      // Same lookup as getMonitoredServiceSessionForSession; the interactive session is built from
      // the deployment's service and internal id.
      deployment = getServiceSession(clientSessionId);
      service = deployment.getService();
    } catch (NdLocalServerException e) {
      throw new NdLocalServerRuntimeException(getServerId(), 
        e);
    }
    NdComInteractiveServiceSession interactiveSession = 
      ComServerFactory.createInteractiveServiceSession(
      getServerId(), service, deployment.getInternalSessionId());
    validateTxContext();
    return interactiveSession;
  }

  public NdComInteractiveServiceSession getInteractiveServiceSession(NdService service, String clientSessionId)
  {
    prepareTxContext();
    NdComInteractiveServiceSession interactiveSession = 
      ComServerFactory.createInteractiveServiceSession(
      getServerId(), service, clientSessionId);
    validateTxContext();
    return interactiveSession;
  }

  /**
   * Produces the byte form of a session. The session is passivated, serialized, then reactivated
   * only if passivateSession reported it was active, so a session that was already passive stays
   * passive.
   */
  private byte[] serializeSessionState(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    NdServiceSessionDeployment deployment = getExistingServiceSession(clientSessionId);
    byte[] sessionState = (byte[])null;
    // Locking on the deployment holds off other code that synchronizes on the same deployment
    // while the session is passivated for serialization.
    synchronized (deployment) {
      try {
        boolean wasActivated = NdServerDeploymentUtil.passivateSession(deployment);
        sessionState = NdSessionStateSerializer.serialize(deployment);
        if (wasActivated) NdServerDeploymentUtil.activateSession(deployment);
      } catch (IOException e) {
        // IO and runtime failures get the same handling: the session converts the error into a
        // service exception, reports it, and is aborted before the exception is thrown, with the
        // transaction left marked for abort.
        NdServiceException exception = 
          deployment.makeServiceException(e);
        deployment.notifyServiceException(exception);
        deployment.abortSession();
        throw exception;
      } catch (RuntimeException e) {
        NdServiceException exception = 
          deployment.makeServiceException(e);
        deployment.notifyServiceException(exception);
        deployment.abortSession();
        throw exception;
      }
    }
    validateTxContext();
    return sessionState;
  }

  /**
   * Returns the serialized bytes to the caller without writing them anywhere; saveSessionState
   * uses the same serialization.
   */
  public byte[] getSessionState(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    byte[] sessionState = serializeSessionState(clientSessionId);
    validateTxContext();
    return sessionState;
  }

  public void saveSessionState(String clientSessionId, String fileName)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    byte[] sessionState = serializeSessionState(clientSessionId);
    FileOutputStream out = null;
    try {
      // FileOutputStream creates or truncates fileName, so an existing file ends up holding only
      // this session's state.
      out = new FileOutputStream(fileName);
      out.write(sessionState);
    } catch (IOException e) {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
        clientSessionId, fileName), e);
      notifyException(exception);
      throw exception;
    } catch (RuntimeException e) {
      NdLocalServerException exception = 
        new NdLocalServerException(getServerId(), 
        NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
        clientSessionId, fileName), e);
      notifyException(exception);
      throw exception;
    } finally {
      // Close failures are reported with the same message. An exception thrown from this finally
      // block replaces any exception already leaving the try block.
      try {
        if (out != null) out.close();
      } catch (IOException e) {
        NdLocalServerException exception = 
          new NdLocalServerException(getServerId(), 
          NdStrings.formatMessage2("FailedToSaveStateOfSessionToFile", 
          clientSessionId, fileName), e);
        notifyException(exception);
        throw exception;
      }
    }
    // Reached only when both the write and the close succeed.
    validateTxContext();
  }

  public String cloneSession(String clientSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    // The clone's persistent session id defaults to the source session's client context id.
    // getClientContextId sets and clears its own transaction marks before the two-argument
    // overload sets them again.
    return cloneSession(clientSessionId, getClientContextId(clientSessionId));
  }

  public String cloneSession(String clientSessionId, String persistentSessionId)
    throws NdLocalServerException, NdServiceSessionException, NdServiceException
  {
    prepareTxContext();
    NdServiceSessionDeployment deployment = getServiceSession(clientSessionId);
    String clonedSessionId = null;
    try {
      // The clone is loaded through the source deployment's own server, with the deployment itself
      // as the state source plus its service name. The cast requires that server to be of this
      // class.
      NdSynchronousStatefulMtsServerDeployment server = 
        (NdSynchronousStatefulMtsServerDeployment)deployment.getServer();

      clonedSessionId = toSessionId(server
        .loadDeploymentSession(deployment.getService().getServiceId().getServiceName(), 
        deployment, persistentSessionId));
    }
    catch (RuntimeException e)
    {
      // A runtime failure while cloning is reported through the source deployment and aborts the
      // source session, since no clone exists yet.
      NdServiceException exception = deployment.makeServiceException(e);
      deployment.notifyServiceException(exception);
      deployment.abortSession();
      throw exception;
    }
    validateTxContext();
    return clonedSessionId;
  }

  /**
   * MTS IObjectControl callback for when the object is activated in a context; it delegates to the
   * inherited activate.
   */
  public void Activate()
  {
    activate();
  }

  public void Deactivate()
  {
    // MTS IObjectControl callback for when the object leaves its context; it delegates to the
    // inherited deactivate.
    deactivate();
  }

  public boolean CanBePooled()
  {
    // Returning true tells MTS this instance may go back to an object pool after Deactivate
    // instead of being destroyed.
    return true;
  }

  @Override
  public NdServerId getServerId()
  {
    NdServerId serverId = super.getServerId();
    // Each call returns the registry-wrapped form of the inherited id, so exceptions and monitors
    // built in this class receive the wrapped id.
    return (NdServerId)ComServerFactory.getComRegistry().wrap(serverId);
  }

  /**
   * Lets callers wrap any Java object through the COM registry, with the transaction marked
   * complete once wrapping succeeds.
   */
  public NdComWrapper createComWrapper(Object javaObject)
  {
    prepareTxContext();
    NdComWrapper wrapper = ComServerFactory.getComRegistry().wrap(javaObject);
    validateTxContext();
    return wrapper;
  }
}
