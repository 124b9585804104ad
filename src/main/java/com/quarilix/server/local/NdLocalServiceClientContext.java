package com.quarilix.server.local;

import com.quarilix.objects.base.NdExternalContext;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExecutor;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Client context for local services. Most lifecycle hooks do nothing, and the listeners it
 * supplies come only from an NdLocalService.
 */
public class NdLocalServiceClientContext
  implements NdServiceClientContext
{
  // One time initialization, when this client context is first created.
  // This is the first method called in a context's life.
  @Override
  public void initializeSession(NdServiceExecContext p_execContext)
  {
  }


  // Indicates this context has been associated with a service session and
  // is now the client context for it.
  @Override
  public void activateSession(NdServiceExecContext p_execContext)
  {
  }


  // Indicates this client context is going to receive tests and call expressions
  // and must prepare itself for same. Note that if execution is requested on
  // this service session more than once, a given pair of startExecution and
  // endExecution calls might not be atomic - tests or other session methods
  // might be called while an execution is suspended waiting for answers.
  @Override
  public void startExecution(NdServiceExecContext p_execContext)
  {
  }


  // Indicates the end of an execution. Any output objects should be added to
  // the ExecContext, adaptive state should be saved, and so forth.
  // It is legal for the context to decide that it should release its agent.
  @Override
  public void endExecution(NdServiceExecContext p_execContext)
  {
  }


  // Indicates the end of a single synchronous service call, after the return values
  // have been sent to the client. The context is not going to receive additional
  // method calls until the next startExecution or activateSession method is called.
  // It is legal for a service session to be passivated, releasing its agent, and then
  // terminated, not to be followed at all by activateSession, endExecution, and so
  // forth.
  @Override
  public void passivateSession(NdServiceExecContext p_execContext)
  {
  }


  private void prepareAgentTermination(NdServiceExecContext p_execContext)
  {
    // Null when no agent was obtained, which can happen when abortSession follows a failure
    // getting the agent.
    NdServiceAgent agent = p_execContext.getServiceAgent();

    if (agent != null)
    {
      // This context is being abandoned or terminated, so prepare its agent
      // for termination of the agent session.
      agent.prepareTerminateAgentSession(p_execContext);
    }
  }


  // This is the last method called during the lifetime of the context.
  @Override
  public void terminateSession(NdServiceExecContext p_execContext)
  {
    // Terminate and abort share this step. When abortSession is followed by terminateSession,
    // prepareTerminateAgentSession can be called twice for the same agent.
    prepareAgentTermination(p_execContext);
  }


  // Indicates that the serviceSession associated with this context is ceasing
  // execution without a chance to terminate normally. The most likely cause of
  // this would be an error getting the agent. If the context has locked or
  // exclusively locked any objects, it should release them. This method may
  // be followed by terminateSession.
  @Override
  public void abortSession(NdServiceExecContext p_execContext)
  {
    prepareAgentTermination(p_execContext);
  }


  // Return an executor from the service config's executor factory, if any.
  @Override
  public NdServiceExecutor getServiceExecutor(NdServiceExecContext p_execContext)
  {
    // Stays null unless the service is an NdManagedService whose config has an executor factory. A
    // new executor is made on every call.
    NdServiceExecutor ex = null;

    NdService s = p_execContext.getService();

    if (s instanceof NdManagedService)
    {
      NdServiceConfig cfg = ((NdManagedService)s).getConfig();
      if (cfg.getServiceExecutorFactory() != null)
      {
        ex = cfg.getServiceExecutorFactory().newServiceExecutor();
      }
    }
    return (ex);
  }


  // Return a listener object for service questions.
  @Override
  public NdServiceQuestionsListener getServiceQuestionsListener(
                                                   NdServiceExecContext p_execContext)
  {
    // Null for any service that is not an NdLocalService.
    NdServiceQuestionsListener ql = null;

    NdService s = p_execContext.getService();

    if (s instanceof NdLocalService)
    {
      ql = ((NdLocalService)s).getServiceQuestionsMulticaster();
    }
    return (ql);
  }


  // Function to get the datastructure that manages the queue of pending questions.
  @Override
  public
  NdServicePendingQuestionsList getPendingQuestionsList(NdServiceExecContext p_execContext)
  {
    // Always null, so this context supplies no pending-questions list.
    return (null);
  }


  // Return a listener object for service print messages.
  @Override
  public NdServicePrintListener getServicePrintListener(NdServiceExecContext p_execContext)
  {
    // Null for any service that is not an NdLocalService.
    NdServicePrintListener pl = null;

    NdService s = p_execContext.getService();

    if (s instanceof NdLocalService)
    {
      pl = ((NdLocalService)s).getServicePrintMulticaster();
    }
    return (pl);
  }


  // Gets ServiceUserDefinedEventListener
  @Override
  public NdServiceUserDefinedEventListener getServiceUserDefinedEventListener(NdServiceExecContext p_execContext)
  {
    // Null for any service that is not an NdLocalService.
    NdServiceUserDefinedEventListener eventListener = null;
    NdService s=p_execContext.getService();
    if (s instanceof NdLocalService)
    {
      eventListener = ((NdLocalService)s).getServiceUserDefinedEventMulticaster();
    }
    return (eventListener);
  }


  // Gets ServiceAgentListener
  @Override
  public NdServiceAgentListener getServiceAgentListener(NdServiceExecContext p_execContext)
  {
    NdServiceAgentListener agentListener = null;
    NdService service = p_execContext.getService();
    if (service instanceof NdLocalService)
    {
      NdLocalService localService = (NdLocalService)service;
      // The multicaster is returned only when listeners are registered under either the client
      // context id or the session id; otherwise the result is null.
      if (localService.hasServiceAgentListeners(p_execContext.getServiceClientContext().getClientContextId()) ||
          localService.hasServiceAgentListeners(p_execContext.getServiceSessionId()))
      {
        agentListener = localService.getServiceAgentMulticaster();
      }
    }

    return (agentListener);
  }


  // This method allows client context implementations to make appropriate
  // responses when exceptions occur.
  @Override
  public void onException(NdServiceExecContext p_execContext,
                          NdExceptionEvent p_exceptionEvent)
  {
  }


  // This is where to provide a client context id, if this client context
  // is shared with other session that have the same id.
  @Override
  public String getClientContextId()
  {
    // Null means this context provides no shared client context id.
    return (null);
  }


  @Override
  public Object getUserClientContext()
  {
    return (_userClientContext);
  }


  public void setUserClientContext(Object p_userClientContext)
  {
    this._userClientContext = p_userClientContext;
  }


  @Override
  public NdExternalContext getExternalContext()
  {
    return _externalContext;
  }


  public void setExternalContext(NdExternalContext p_externalContext)
  {
    _externalContext = p_externalContext;
  }


  @Override
  public NdClassLoadingContext getClassLoadingContext()
  {
    return _classLoadingContext;
  }


  @Override
  public void setClassLoadingContext(NdClassLoadingContext context)
  {
    _classLoadingContext = context;
  }


  // If this client context supports state saving and restoring, it can provide the
  // source of this information by implementing this method.
  @Override
  public Object getSessionStateInputObject(NdServiceExecContext p_execContext)
  {
    // Null means this context supplies no saved state to restore.
    return (null);
  }


  // If this client context supports state saving and restoring, it can provide the
  // destination for this information by implementing this method.
  @Override
  public Object getSessionStateOutputObject(NdServiceExecContext p_execContext)
  {
    // Null means this context supplies no destination for saving state.
    return (null);
  }


  // This method provides a way for a client context to prevent a request for
  // debugging.
  @Override
  public boolean isDebuggingRequested()
  {
    // Always false.
    boolean debugReq = false;

    return (debugReq);
  }


  /**
   * These start as null, and their getters return null until the matching setter is called.
   */
  private NdExternalContext _externalContext;
  private NdClassLoadingContext _classLoadingContext;
  private Object _userClientContext;
}
