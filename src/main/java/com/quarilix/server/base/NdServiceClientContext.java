package com.quarilix.server.base;

import com.quarilix.objects.base.NdExternalContext;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.util.NdClassLoadingContext;

/**
  Contains information provided by external clients to a service's agent.
*/

public interface NdServiceClientContext
  {

  /**
    Performs the bind of this context to the server and session.
    */

  public void initializeSession(NdServiceExecContext execContext);

  /**
    Indicates that this context is being activated for the specified
    session by the service agent.
    */

  public void activateSession(NdServiceExecContext execContext);

  /**
    Indicates that this context is starting execution within an exec context. 
    */

   public void startExecution(NdServiceExecContext execContext);
 
  /**
    Indicates that this context is ending execution within an exec context. 
    */

   public void endExecution(NdServiceExecContext execContext);
 
  /**
    Indicates that this context is being passivated for the specified 
    session by the service agent.
    */

  public void passivateSession(NdServiceExecContext execContext);

  /**
    Indicates that this context is being terminated for the specified session.
    */

  public void terminateSession(NdServiceExecContext execContext);

  /**
    Retrieves the service's questions listener for the context and session.
    */

  public NdServiceQuestionsListener 
    getServiceQuestionsListener(NdServiceExecContext execContext);

  /**
    Retrieves the service's pending questions for the context and session.
    */

  public NdServicePendingQuestionsList 
    getPendingQuestionsList(NdServiceExecContext execContext);

  /**
    Retrieves the service's print listener for the context and session.
    */

  public NdServicePrintListener 
    getServicePrintListener(NdServiceExecContext execContext);

  /**
    Retrieves the client's "user defined" event listener for the context and 
    session.
    */

  public NdServiceUserDefinedEventListener 
    getServiceUserDefinedEventListener(NdServiceExecContext execContext);

  /**
    Retrieves the service's agentListener for the context.
    */
  public NdServiceAgentListener 
    getServiceAgentListener(NdServiceExecContext execContext);
  

  /**
    Retrieves the service's executor for the context and session.
    */

  public NdServiceExecutor 
		getServiceExecutor(NdServiceExecContext execContext);

  /**
    Indicates that this context has encountered an exception
    and will be aborted.
    */

  public void abortSession(NdServiceExecContext execContext);

  /**
    Reports that an exception event has occurred and will be handled
    by the context.
    */

  public void onException(NdServiceExecContext execContext,
		          NdExceptionEvent e);

  /**
    Retrieves the clientContextId for this context and session.
    */

  public String getClientContextId();

  /**
    Retrieves the client's user session client context object.
    */

  public Object getUserClientContext();

  /**
    Retrieves the client's input to an NdServiceSession.
    */

  public Object getSessionStateInputObject(NdServiceExecContext execContext);

  /**
    Retrieves the client's output to an NdServiceSession.
    */

  public Object getSessionStateOutputObject(NdServiceExecContext execContext);


  /**
    Retrieves the client's external context object.
    */

  public NdExternalContext getExternalContext();

  /**
    Retrieves the current class loading context for the client.
    */

  public NdClassLoadingContext getClassLoadingContext();


  /**
    Sets the class loading context for the client.
    */

  public void setClassLoadingContext(NdClassLoadingContext context);

  /**
   * This method and the id, user-context and class-loading accessors take no exec context, so
   * their answers cannot differ between the sessions this context serves.
   */
  public boolean isDebuggingRequested();


  }
