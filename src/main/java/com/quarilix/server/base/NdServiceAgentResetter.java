package com.quarilix.server.base;

/**
 * Resetters reset agents.
 */
public interface NdServiceAgentResetter {

    /**
     * Resets the given agent in place rather than returning a new one.
     */
    void resetAgent(NdServiceAgent agent);
}
