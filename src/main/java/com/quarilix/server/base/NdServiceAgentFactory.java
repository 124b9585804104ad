package com.quarilix.server.base;

import com.quarilix.server.config.NdServiceConfig;

/**
 * The agent factory creates and disposes of Agents.
 */
public interface NdServiceAgentFactory {
    
    NdServiceAgent createAgent(NdServiceConfig cfg);

    /**
     * the factory gets the opportunity to do cleanup here.
     */
    void disposeAgent(NdServiceAgent agent);

    /**
     * resets the factory.
     */
    void resetFactory();

    /**
     * Lets the caller ask whether resetFactory is needed before calling it.
     */
    boolean shouldFactoryBeReset();

    /**
     * the factory gets the opportunity to do cleanup when it is disposed.
     */
    void disposeFactory();
}
