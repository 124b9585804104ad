/*
 * Lets a caller ask whether a given agent factory has changed.
 */
package com.quarilix.server.base;

public interface NdServiceAgentFactoryChangeMonitor {

    boolean hasChanged(NdServiceAgentFactory factory);
}
