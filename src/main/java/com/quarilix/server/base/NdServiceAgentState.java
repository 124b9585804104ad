package com.quarilix.server.base;

/**
 * Description of the states that an agent can be in.
 */
public interface NdServiceAgentState {

    /**
     * The values skip 3 and are the same numbers as the AGENT_* types in NdServiceEvent.
     */
    int AGENT_STATE_NONE = -1;

    int AGENT_STATE_ADDED = 0;

    int AGENT_STATE_REMOVED = 1;

    int AGENT_STATE_EXECUTING = 2;

    int AGENT_STATE_DONE = 4;

    int AGENT_STATE_FREE = 5;

    int AGENT_STATE_REINITIALIZED = 6;
}
