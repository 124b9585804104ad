package com.quarilix.server.base;

import com.quarilix.server.config.NdServiceConfig;

/**
 * The strategy is used by the dispenser to adjust the number of agents based
 * on agent requests.
 */
public interface NdServiceDispenserStrategy {

    /**
     * returns the number of agents to create.
     */
    int requestingAgent(NdServiceConfig cfg, int num, int numFree);
    
    /**
     * returns the number of agents to remove.
     */
    int returningAgent(NdServiceConfig cfg, int num, int numFree);

    /**
     * Gives the wait time used when asking for a free agent, in the same units as
     * getFirstFreeAgent's waitTime.
     */
    long requestingWaitForFreeAgent(NdServiceConfig cfg);
}
