package com.quarilix.server.base;

/**
 * The role of the service agent dispenser is to provide threads with service agents.
 * The agent dispenser can then track whether agents are free or not.
 */
public interface NdServiceAgentDispenser  {

    /**
     * Negative values are sentinels: WAIT_NONE is -1 and WAIT_STRATEGY is -2.
     */
    long WAIT_NONE = -1L;

    /**
     * Zero, not a negative value, stands for waiting forever, so a computed wait of 0 also means
     * no limit.
     */
    long WAIT_FOREVER = 0L;

    /**
     * NdServiceDispenserStrategy separately supplies a wait time through
     * requestingWaitForFreeAgent.
     */
    long WAIT_STRATEGY = -2L;

    void addAgents(int num);

    void removeAgents(int num);

    NdServiceAgent getFirstFreeAgent(long waitTime);

    void setFreeAgent(NdServiceAgent agent);

    void setDoneAgent(NdServiceExecContext serviceCtx, NdServiceAgent agent);

    void setExecutingAgent(NdServiceExecContext serviceCtx, NdServiceAgent agent);

    /**
     * returns a new dispenser to be used to replace the existing one.
     */
    NdServiceAgentDispenser getNewDispenser(NdService service) throws NdServiceException;

    void replaceDispenser(NdServiceAgentDispenser dispenser);

    void stopDispenser();

    NdServiceAgentDispenserStatistics getStatistics();
}
