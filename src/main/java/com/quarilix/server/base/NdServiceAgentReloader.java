/*
 * Defines a single hook that reloads a given service agent.
 */
package com.quarilix.server.base;

public interface NdServiceAgentReloader {

    void reloadAgent(NdServiceAgent agent);
}
