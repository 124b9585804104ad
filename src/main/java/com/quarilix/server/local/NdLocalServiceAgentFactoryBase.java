package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdSystemProperties;

/**
 * Creates, disposes of and resets service agents for a dispenser on the
 * calling thread.  For internal use only.
 *
 **/

public class NdLocalServiceAgentFactoryBase
{
  // -------------------- Public Method Group --------------------

  public NdLocalServiceAgentFactoryBase(String                        p_serviceClassName,
                                    NdLocalServiceAgentDispenser p_dispenser,
                                    NdServiceAgentFactory        p_agentFactory)
  {
    // p_serviceClassName is not kept.
    _dispenser    = p_dispenser;
    _agentFactory = p_agentFactory;
  }


  public NdLocalServiceAgentDispenser getDispenser()
  {
    return(_dispenser);
  }


  public void processAgentRequest(ServiceAgentSlot p_request) 
  {
    // Requests are handled at once on the calling thread. The slot carries the code plus either a
    // count (getExtra) or an agent (getAgent). Codes other than the three known ones are ignored.
    if (p_request.getValue() == REQUEST_CREATE)
    {
      createAgentsLocally(p_request.getExtra());
    }
    else if (p_request.getValue() == REQUEST_DISPOSE)
    {
      // The agent is taken out of the dispenser before it is released.
      _dispenser.discardAgent(p_request.getAgent());
      p_request.getAgent().releaseAgent();
    }
    else if (p_request.getValue() == REQUEST_RESET) 
    {
      resetUnderlyingFactory();
    }
  }


  // -------------------- Private Class Group --------------------


  // Static lock object used to serialize factory create calls.
  private static class AgentFactoryLock {}
  /**
   * The lock is static, so creations are serialized across every instance of this class, not just
   * within one factory.
   */
  private static AgentFactoryLock _agentFactoryLock = new AgentFactoryLock();


 // -------------------- Private Method Group --------------------


  private void createAgentsLocally(int p_count)
  {
    // All agents are created before any is registered. If createAgent throws partway through, none
    // of the agents created so far is registered; they are released instead.
    NdServiceConfig config = _dispenser.getConfig();
    NdServiceAgent[] agents = new NdServiceAgent[p_count];

    boolean allCreated = false;
    try
    {
      for (int i = 0; i < p_count; ++i)
      {
        // The property is read on each iteration. Only the exact value "false" turns serialization
        // off; when it is unset or holds any other value, every creation runs under the shared lock.
        String opt = NdSystemProperties.getSystemProperty("nd.server.local.serializecreations");
        if ((opt != null) && opt.equals("false"))
        {
          agents[i] = _agentFactory.createAgent(config);
        }
        else
        {
          synchronized (_agentFactoryLock)
          {
            agents[i] = _agentFactory.createAgent(config);
          }
        }
      }
      allCreated = true;
    }
    finally
    {
      if (!allCreated)
      {
        for (int i = 0; i < p_count; ++i)
        {
          if (agents[i] != null)
          {
            agents[i].releaseAgent();
          }
        }
      }
    }

    for (int i = 0; i < p_count; ++i)
    {
      _dispenser.registerNewAgent(agents[i]);
    }
  }


  public void createAgents(int p_count) 
  {
    processAgentRequest(new ServiceAgentSlot(REQUEST_CREATE, p_count));
  }


  public void disposeAgent(NdServiceAgent p_agent) 
  {
    processAgentRequest(new ServiceAgentSlot(REQUEST_DISPOSE, p_agent));
  }


  /**
   * Always false, but a call to resetFactory still resets the underlying factory.
   */
  public boolean shouldFactoryBeReset() 
  {
    return(false);
  }


  public void resetFactory()
  {
    processAgentRequest(new ServiceAgentSlot(REQUEST_RESET));
  }


  private void resetUnderlyingFactory()
  {
    _agentFactory.resetFactory();
  }


  // -------------------- Private Constant Group --------------------


  private static final int REQUEST_CREATE  = 0;
  /**
   * The codes are 0, 1 and 2. They only need to be distinct.
   */
  private static final int REQUEST_DISPOSE = REQUEST_CREATE            + 1;
  private static final int REQUEST_RESET   = REQUEST_DISPOSE           + 1;


  // -------------------- Private Data Group --------------------


  private NdLocalServiceAgentDispenser _dispenser;
  private NdServiceAgentFactory      _agentFactory;

} // NdLocalServiceAgentFactoryBase


// eof: com.quarilix.server.local.NdLocalServiceAgentFactoryBase.java
