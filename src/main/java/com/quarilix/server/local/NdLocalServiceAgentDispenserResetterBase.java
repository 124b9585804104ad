package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentResetter;
import com.quarilix.system.NdNonThreaded;

/**
 * A version of the agent resetter  that does a non-threaded reset. For internal
 * use only.
 *
 **/

public class NdLocalServiceAgentDispenserResetterBase
  implements NdServiceAgentResetter, NdNonThreaded
{
  // -------------------- Public Method Group --------------------

  public NdLocalServiceAgentDispenserResetterBase(NdServiceAgentDispenser p_dispenser)
  {
    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
  }


  @Override
  public void resetAgent(NdServiceAgent p_agent)
  {
    // The session is ended before the agent goes back to the free pool. Both steps run on the
    // calling thread.
    p_agent.terminateAgentSession();
    _dispenser.returnFreeAgent(p_agent);
  }


  // -------------------- Private Data Group --------------------


  private NdLocalServiceAgentDispenser _dispenser;
} // NdLocalServiceAgentDispenserResetterBase


// eof: com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase.java
