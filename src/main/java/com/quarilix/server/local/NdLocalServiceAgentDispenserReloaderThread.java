/*
 * Replaces service agents on a dedicated handler thread. reloadAgent removes the agent from the
 * dispenser on the caller's thread and posts it as a request; processRequest, running on this
 * thread, then asks the dispenser for one new agent. The constructor takes its thread group, name
 * and runtime exception handler from the dispenser.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentReloader;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.system.NdAsyncRequestHandlerThread;

/**
 * A NdAsyncRequestHandlerThread that reloads service agents for this
 * local service context.  For internal use only.
 *
 **/

public class NdLocalServiceAgentDispenserReloaderThread extends
                   NdAsyncRequestHandlerThread implements NdServiceAgentReloader
{
  // -------------------- Public Method Group --------------------

  public NdLocalServiceAgentDispenserReloaderThread(NdServiceAgentDispenser p_dispenser)
  {
    super(((NdLocalServiceAgentDispenser)p_dispenser).getDispenserThreadGroup(),
          NdStrings.formatTwo("AgentReloaderThread", p_dispenser,
          ((NdLocalServiceAgentDispenser)p_dispenser).getServiceId().getIdentifierString()));

    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
    setRuntimeExceptionHandler(_dispenser.getRuntimeExceptionHandler());
    // Started only after _dispenser and the exception handler are set, so no request can run
    // without them.
    start();
  }


  public void processRequest(Object p_request)
  {
    addReplacementAgent((NdServiceAgent)p_request);
  }
  


  // -------------------- Private Method Group --------------------

  // Replace the specified agent with a new one
  private void addReplacementAgent(NdServiceAgent p_agent)
  {
    _dispenser.addAgents(1);
  }


  // -------------------- NdServiceAgentReloader Interface
  // -------------------- Group


  @Override
  public void reloadAgent(NdServiceAgent p_agent)
  {
    try
    {
      // Removal is synchronous and comes first; only the replacement's creation is left to this
      // thread, so the caller does not wait for it.
      _dispenser.requestAgentRemoval(p_agent);
      postRequest(p_agent);
    }
    catch (InterruptedException e)
    {
      throw new NdServiceRuntimeException(_dispenser.getServiceId(), e);
    }
  }


  // -------------------- Private Data Group --------------------

  private NdLocalServiceAgentDispenser _dispenser;
}
