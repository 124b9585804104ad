/*
 * Adds one reset operation to the local service agent factory contract.
 */
package com.quarilix.server.local;

public interface NdAsyncLocalServiceAgentFactory extends NdLocalServiceAgentFactory {

	/**
	 * Resets the factory.
	 */
	void factoryReset();
};
