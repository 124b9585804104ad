/*
 * Resets service agents on a dedicated handler thread. resetAgent only posts the agent as a
 * request and returns; processRequest, on this thread, ends the agent's session and then returns
 * it to the dispenser as free. The constructor takes its thread group, name and runtime exception
 * handler from the dispenser.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentResetter;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.system.NdAsyncRequestHandlerThread;

/**
 * A NdAsyncRequestHandlerThread that resets agents.  For internal use
 * only.
 *
 **/

public class NdLocalServiceAgentDispenserResetterThread
            extends NdAsyncRequestHandlerThread implements NdServiceAgentResetter
{
  // -------------------- Public Method Group --------------------


  public NdLocalServiceAgentDispenserResetterThread(NdServiceAgentDispenser p_dispenser)
  {
    super(((NdLocalServiceAgentDispenser)p_dispenser).getDispenserThreadGroup(),
          NdStrings.formatTwo("AgentResetterThread", p_dispenser,
          ((NdLocalServiceAgentDispenser)p_dispenser).getServiceId().getIdentifierString()));

    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
    setRuntimeExceptionHandler(_dispenser.getRuntimeExceptionHandler());
    // Started only after _dispenser and the handler are set, so no request runs without them.
    start();
  }


  public void processRequest(Object p_request)
  {
    terminateAndReturnAgent((NdServiceAgent)p_request);
  }


  // -------------------- Private Method Group --------------------


  private void terminateAndReturnAgent(NdServiceAgent p_agent)
  {
    // Ending the session first means the dispenser never gets back a free agent whose session is
    // still open.
    p_agent.terminateAgentSession();
    _dispenser.returnFreeAgent(p_agent);
  }


  // -------------------- NdServiceAgentResetter Interface Group --------------------


  @Override
  public void resetAgent(NdServiceAgent p_agent)
  {
    try
    {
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
