package com.quarilix.server.deploy;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServicePendingQuestionsList;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.local.NdLocalServiceClientContext;

/// A simple, local implementation of a client context for a Deploy server.
///
/// The following entities are held in the context:
/// - Service arguments and result
/// - Pending questions list
/// - Session state objects
public class NdDeployServiceClientContext extends NdLocalServiceClientContext
{
  /// A maxServiceInvocationCount value meaning no limit.
  public static final int INFINITE_SERVICE_INVOCATIONS = -1;

  private Object[] serviceArgs;
  private Object serviceResult;
  private NdServiceClientContextFactory serviceClientContextFactory;
  private String clientContextId;

  /// - Constructs an empty server client context.
  /// - The maximum invocation count is taken from a NdDeployServiceClientContextFactory, otherwise it is 1.
  public NdDeployServiceClientContext(NdServiceClientContextFactory
                                        aServiceClientContextFactory,
                                        String aClientContextID)
  {
    // The count comes from the factory only when it is a NdDeployServiceClientContextFactory. Any
    // other factory gives 1, the same as the field default. A later setMaxServiceInvocationCount
    // overrides either value.
    serviceClientContextFactory = aServiceClientContextFactory;
    clientContextId = aClientContextID;
    
    if (aServiceClientContextFactory instanceof NdDeployServiceClientContextFactory){
        maxServiceInvocationCount = ((NdDeployServiceClientContextFactory)aServiceClientContextFactory).getMaxServiceInvocationCount();
    }
    else{
        maxServiceInvocationCount =  1; 
    }
  }

  /// If set, input arguments will be released  in _endInvocation_ (and in terminate and abort).
  protected void setReleaseServiceArgsEnabled(boolean value)
  {
    releaseServiceArgsEnabled = value;
  }

  /// Sets the service invocation arguments.
  public void setServiceArgs(Object[] serviceArgs)
  {
    // Arguments can be set only once per invocation. endInvocation, terminateSession or
    // abortSession must clear them before new ones are set; otherwise IllegalStateException is
    // thrown.
    if (this.serviceArgs != null)
    {
      throw new IllegalStateException(NdStrings.getMessage("SetNewServiceArgsBeforeExecution"));
    }
    // A null array is stored as an empty one, so getServiceArgs returns non-null from here until
    // the arguments are cleared.
    if (serviceArgs != null)
    {
      this.serviceArgs = serviceArgs;
    }
    else
    {
      this.serviceArgs = new Object[0];
    }
  }

  /// Gets the service invocation arguments.
  public Object[] getServiceArgs()
  {
    return serviceArgs;
  }

  /// Sets the entryPointId of the service that will be executed.
  public void setServiceEntryPointId(String aServiceEntryPointId)
  {
    serviceEntryPointId = aServiceEntryPointId;
  }

  /// Get the entryPointId of the service that will be executed.
  public String getServiceEntryPointId()
  {
    return serviceEntryPointId;
  }

  /// Gets a value indicating how many service invocations will be allowed
  /// on a given service session.  The default is 1.
  public int getMaxServiceInvocationCount()
  {
    return maxServiceInvocationCount;
  }

  /// Sets how many service invocations will be allowed
  public void setMaxServiceInvocationCount(int aMaxServiceInvocationCount)
  {
    maxServiceInvocationCount = aMaxServiceInvocationCount;
  }

  /// Gets the factory used to construct this service client context.
  public NdServiceClientContextFactory getServiceClientContextFactory()
  {
    return serviceClientContextFactory;
  }


  /// Gets the associated client context ID.
  @Override
  public String getClientContextId()
  {
    return clientContextId;
  }

  /// Called at the beginning of service invocation. Clears the previous service result.
  public void startInvocation(NdServiceExecContext serviceExecContext)
  {
    // When releasing is enabled, the previous result is released before it is dropped.
    setServiceResult(serviceExecContext, null);
  }

  /// Called to set the result of the service
  public void setServiceResult(NdServiceExecContext serviceExecContext,
                               Object aServiceResult)
  {
    // releaseObject releases the old result only when releasing is enabled. The new result
    // replaces it either way.
    if (serviceResult != null)
    {
      releaseObject(serviceExecContext, serviceResult);
    }
    serviceResult = aServiceResult;
  }

  /// Releases a mapped value if releasing of service args is enabled.
  protected void releaseObject(NdServiceExecContext serviceExecContext,
                               Object objectToRelease)
  {
    if (isReleaseServiceArgsEnabled())
    {
      serviceExecContext.getServiceAgent().getServiceAgentValueMapper().
              releaseExternalValue(serviceExecContext.getServiceAgent().getServiceAgentExecutionContext(), objectToRelease);
    }
    
  }

  /// Called to get the result of the service
  public Object getServiceResult(NdServiceExecContext serviceExecContext)
  {
    return serviceResult;
  }

  /// Ends a service call. Frees service arguments and release mapped arguments.
  public void endInvocation(NdServiceExecContext serviceExecContext)
  {
    // The arguments are always dropped so the next setServiceArgs succeeds. They are released to
    // the value mapper only when releasing is enabled.
    if (releaseServiceArgsEnabled)
    {
      releaseServiceArgs(serviceExecContext);
    }
    serviceArgs = null;
  }

  /// Terminates the session once, releasing its resources.
  @Override
  public void terminateSession(NdServiceExecContext serviceExecContext)
  {
    // make sure terminateSession and abortSession are not called twice
    if (!sessionTerminated)
    {
      // The flag is set before releasing, so any later call to terminateSession or abortSession,
      // in either order, does nothing.
      sessionTerminated = true;
      // release arguments, result and session objects.
      releaseResources(serviceExecContext);
      // clean up the parent's resources.
      super.terminateSession(serviceExecContext);
    }
  }

  @Override
  public void abortSession(NdServiceExecContext serviceExecContext)
  {
    // make sure terminateSession and abortSession are not called twice
    if (!sessionTerminated)
    {
      sessionTerminated = true;
      // release arguments, result and session objects.
      releaseResources(serviceExecContext);
      // clean up the parent's resources.
      super.abortSession(serviceExecContext);
    }
  }

  /// Release service arguments. Releases invocation arguments that were mapped
  /// at invocation time.
  private void releaseServiceArgs(NdServiceExecContext serviceExecContext)
  {
    // endInvocation leaves serviceArgs null, so arguments already handled there are not released a
    // second time here.
    if (serviceArgs != null)
    {
      NdValueMapper valueMapper =
          serviceExecContext.getServiceAgent().getServiceAgentValueMapper();
      NdExecutionContext execContext =
          serviceExecContext.getServiceAgent().getServiceAgentExecutionContext();

      // Release all mapped arguments
      for (int i = 0, n = serviceArgs.length; i < n; i++)
      {
        // Null arguments are skipped.
        if (serviceArgs[i] != null)
        {
          valueMapper.releaseExternalValue(execContext, serviceArgs[i]);
        }
      }
    }
  }

  /// Releases all resources: the service arguments, the result,
  /// the session state objects and the pending questions list.
  protected void releaseResources(NdServiceExecContext serviceExecContext)
  {
    // Arguments are released before they are nulled. The result goes through setServiceResult, so
    // the same flag governs its release. Session state objects and the pending questions list are
    // only dropped, not released.
    if (releaseServiceArgsEnabled)
    {
      releaseServiceArgs(serviceExecContext);
    }

    serviceArgs = null;
    setServiceResult(serviceExecContext, null);
    sessionStateInputObject = null;
    sessionStateOutputObject = null;
    pendingQuestionsList = null;
  }

  /// True if the mapped service arguments and results should be released.
  protected boolean isReleaseServiceArgsEnabled()
  {
    return releaseServiceArgsEnabled;
  }
  //------------------------
  // SessionState(s)

  /// Sets the object for input session state evaluation.
  public void setSessionStateInputObject(Object anObject)
  {
    sessionStateInputObject = anObject;
  }

  /// Gets the object for input session state evaluation
  @Override
  public Object getSessionStateInputObject(NdServiceExecContext serviceExecContext)
  {
    return sessionStateInputObject;
  }

  /// Sets the object for output session state evaluation.
  public void setSessionStateOutputObject(Object anObject)
  {
    sessionStateOutputObject = anObject;
  }

  /// Gets the object for output session state evaluation
  @Override
  public Object getSessionStateOutputObject(NdServiceExecContext serviceExecContext)
  {
    return sessionStateOutputObject;
  }

  /// Gets the object that is created to hold questions between the initial
  /// call and callback calls in the same service session.
  @Override
  public NdServicePendingQuestionsList getPendingQuestionsList(NdServiceExecContext
                                                                 serviceExecContext)
  {
    return pendingQuestionsList;
  }

  void setPendingQuestionsList(NdServicePendingQuestionsList anNdServicePendingQuestionsList)
  {
     pendingQuestionsList = anNdServicePendingQuestionsList;
  }


  /// Returns whether or not we are debugging.
  @Override
  public boolean isDebuggingRequested()
  { 
    return debuggingRequested; 
  }

  /// Sets whether or not we are debugging.
  void setDebuggingRequested(boolean isDebuggingRequested)
  {
    debuggingRequested = isDebuggingRequested;
  }

  /**
   * The constructor overwrites this initializer in every case.
   */
  private int maxServiceInvocationCount = 1;

  /// Session termination flag.
  /// Prevents session to be terminated twice.
  private boolean sessionTerminated;

  /// Whether or not we want to release the server args.
  private boolean releaseServiceArgsEnabled;

  /// EntryPoint ID associated with service
  private String serviceEntryPointId;

  /// object for input session state evaluation
  private Object sessionStateInputObject;

  /// object for output session state evaluation
  private Object sessionStateOutputObject;

  //---------------------------------------------
  // Holder for pending questions list.
  private NdServicePendingQuestionsList pendingQuestionsList;

  // Tells if we are debugging.
  private boolean debuggingRequested;
}
