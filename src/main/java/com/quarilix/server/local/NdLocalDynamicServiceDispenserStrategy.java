package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceDispenserStrategy;
import com.quarilix.server.config.NdServiceConfig;

/**
 * Dispenser strategy call backs that always answer 1 when an agent is
 * requested or returned and never wait for a free agent.
 */

public class NdLocalDynamicServiceDispenserStrategy
   implements NdServiceDispenserStrategy
{
   /**
    * All arguments are ignored and the answer is always 1.
    */
   public int requestingAgent (final NdServiceConfig aServiceConfig,
      final int aAllocatedAgentsCount, final int aAgentCreationLimit)
   {
      return 1;
   }

   public int returningAgent (final NdServiceConfig aServiceConfig,
      final int aAllocatedAgentsCount, final int aAgentCreationLimit)
   {
      return 1;
   }

   /**
    * 0 means requests never wait for a free agent.
    */
   public long requestingWaitForFreeAgent (final NdServiceConfig aServiceConfig)
   {
      return 0L;
   }
}
