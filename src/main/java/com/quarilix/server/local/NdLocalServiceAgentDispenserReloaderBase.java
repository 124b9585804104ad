package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentReloader;
import com.quarilix.system.NdNonThreaded;

/**
 * An agent reloader that simply performs the reload on the calling thread.
 * For internal use only.
 *
 **/

public class NdLocalServiceAgentDispenserReloaderBase
  implements NdServiceAgentReloader, NdNonThreaded
{
  // -------------------- Public Method Group --------------------


  public NdLocalServiceAgentDispenserReloaderBase(NdServiceAgentDispenser p_dispenser)
  {
    // A dispenser that is not an NdLocalServiceAgentDispenser fails this cast, so the reloader can
    // only be built for a local dispenser.
    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
  }


  // Remove the agent from the dispenser and add a replacement.
  @Override
  public void reloadAgent(NdServiceAgent p_agent) 
  {
    // Removal is requested before one replacement is added, and both run on the calling thread, so
    // the caller bears the cost of creating the new agent.
    _dispenser.requestAgentRemoval(p_agent);
    _dispenser.addAgents(1);    
  } 


  // -------------------- Private Data Group --------------------


  private NdLocalServiceAgentDispenser _dispenser;
} // NdLocalServiceAgentDispenserReloaderBase


// eof: com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase.java
