package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgentFactory;

/**
 * agentsNeeded is the number of new agents to create for the dispenser's pool.
 */
public interface NdLocalServiceAgentFactory extends NdServiceAgentFactory
{
    /**
     * Creates free agents. These agents will become a part of a pool
     * controlled by the same dispenser and maintained
     * by the agentFactory
     *
     */
    public void createAgents(int agentsNeeded);
}
