/*
 * Creates, disposes of and resets service agents on a request-handling thread for one dispenser.
 * createAgents, disposeAgent and resetFactory post AgentRequest objects, and processRequest
 * carries each out on this thread. The _resetfactory flag, guarded by this object's monitor, links
 * them: once a reset request is posted, create requests are posted again instead of being run
 * until the reset has been carried out, and agents built in the meantime are not registered.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.util.NdSystemProperties;

/**
 * An NdLocalServiceAgentFactoryThread is used to create and dispose
 * of NdServiceAgent objects.  For internal use only.
 *
 **/

public class NdLocalServiceAgentFactoryThread
 extends NdAsyncRequestHandlerThread
{
  // -------------------- Public Method Group --------------------


  public NdLocalServiceAgentFactoryThread(String                             p_serviceClassName,
                                          NdLocalServiceAgentDispenser p_dispenser,
                                          NdAsyncLocalServiceAgentFactory p_agentFactory)
  {
    super(p_dispenser.getDispenserThreadGroup(), p_serviceClassName);
    _dispenser    = p_dispenser;
    _agentFactory = p_agentFactory;
    setRuntimeExceptionHandler(p_dispenser.getRuntimeExceptionHandler());
  }


  public NdLocalServiceAgentDispenser getDispenser()
  {
    return(_dispenser);
  }


  public void processRequest(Object p_request) 
  {
    AgentRequest request = (AgentRequest)p_request;
    if (request.getCode() == REQUEST_CREATE)
    {
       boolean processlocally = false;
       synchronized(this)
       {
          if (!_resetfactory)
          {
             processlocally = true;
          }
       }
       if (processlocally)
       {
          createAgentsLocally(request.getCount());
       }
       else
       {
         // A factory reset is queued, so send the create request back onto the queue.
         createAgents(request.getCount());
       }
    }
    else if (request.getCode() == REQUEST_DISPOSE)
    {
      _dispenser.discardAgent(request.getAgent());
      request.getAgent().releaseAgent();
    }
    else if (request.getCode() == REQUEST_RESET)
    {
      resetUnderlyingFactory();
      synchronized(this)
      {
        // Clearing the flag only after the underlying reset lets the deferred create requests run
        // against the reset factory.
        _resetfactory=false;
      }
    }
  }


  // -------------------- Private Class Group --------------------


  // Static lock object used to serialize factory create calls.
  private static class AgentFactoryThreadLock {}
  /**
   * Static, so creations are serialized across every instance of this class, not just this thread.
   */
  private static AgentFactoryThreadLock _agentFactoryThreadLock = new AgentFactoryThreadLock();


 // -------------------- Private Method Group --------------------


  private void createAgentsLocally(int p_count)
  {
    // Counts agents actually registered, so a failure reports only the rest: with p_count 3, a
    // factory error on the second create records 3, while registerNewAgent failing on the third
    // records 1.
    int createdSoFar = 0;

    try
    {
      NdServiceConfig config = _dispenser.getConfig();
      NdServiceAgent[] agents = new NdServiceAgent[p_count];

      for (int i = 0; i < p_count; ++i)
      {
        String opt = NdSystemProperties.getSystemProperty("nd.server.local.serializecreations");
        // The property is read on each pass; only the exact value "false" lets factory calls run
        // without the shared lock.
        if ((opt != null) && opt.equals("false"))
        {
          agents[i] = _agentFactory.createAgent(config);
        }
        else
        {
          synchronized (_agentFactoryThreadLock)
          {
            agents[i] = _agentFactory.createAgent(config);
          }
        }
      }

      boolean currreset = false;

      synchronized(this)
      {
        currreset = _resetfactory;
      }

      // A reset posted while these agents were being built means none of them is registered, and
      // the whole count is requested again to run after the reset.
      if (!currreset)
      {
        for (int i = 0; i < p_count; ++i)
        {
          _dispenser.registerNewAgent(agents[i]);
          createdSoFar += 1;
        }
      }
      else
      {
        createAgents(p_count);
      }
    }
    catch (RuntimeException e)
    {
      // We were unable to create the requested count of service agents.
      // Notify the dispenser of the number of agents that were not registered.

      _dispenser.recordCreationFailure(p_count-createdSoFar);

      throw e;
    }
  }


  public void createAgents(int p_count) 
  {
    try
    {
      postRequest(new AgentRequest(REQUEST_CREATE, p_count));
    }
    catch (InterruptedException e)
    {
      throw (new NdServiceRuntimeException(_dispenser.getServiceId(), e));
    }
  }


  public void disposeAgent(NdServiceAgent p_agent) 
  {
    try
    {
      // If the request is not posted, the agent is discarded and released here on the caller's
      // thread, the same steps processRequest would take.
      if (!postRequestIfRunning(new AgentRequest(REQUEST_DISPOSE, p_agent)))
      {
        _dispenser.discardAgent(p_agent);
        p_agent.releaseAgent();
      }
    }
    catch (InterruptedException e)
    {
      throw (new NdServiceRuntimeException(_dispenser.getServiceId(), e));
    }
  }


  public boolean shouldFactoryBeReset()
  {
    return _agentFactory.shouldFactoryBeReset();
  }


  public void resetFactory()
  {
    try
    {
      synchronized (this)
      {
        // A pending reset is not posted twice, and the flag is set only when the request was
        // actually posted, so an unposted reset never holds back creations.
        if (!_resetfactory)
        {
          if (postRequestIfRunning(new AgentRequest(REQUEST_RESET)))
          {
            _resetfactory = true;
          } 
        } 
      }
    }
    catch (InterruptedException e)
    {
      throw (new NdServiceRuntimeException(_dispenser.getServiceId(), e));
    }
  }


  private void resetUnderlyingFactory()
  {
    _agentFactory.factoryReset();
  }


  // -------------------- Private Constant Group --------------------


  private static final int REQUEST_CREATE  = 0;
  private static final int REQUEST_DISPOSE = REQUEST_CREATE            + 1;
  /**
   * Codes run 0, 1, 2 and only need to be distinct for the comparisons in processRequest.
   */
  private static final int REQUEST_RESET   = REQUEST_DISPOSE           + 1;


  // -------------------- Private Data Group --------------------


  private NdLocalServiceAgentDispenser _dispenser;
  private NdAsyncLocalServiceAgentFactory _agentFactory;
  private boolean _resetfactory;

} // NdLocalServiceAgentFactoryThread


// eof: com.quarilix.server.local.NdLocalServiceAgentFactoryThread.java
