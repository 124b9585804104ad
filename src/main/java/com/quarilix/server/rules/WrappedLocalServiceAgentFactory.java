/*
 * Wraps a general service agent factory as a local service agent factory, passing it, the name and
 * the dispenser to the local factory base class.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactoryBase;

class WrappedLocalServiceAgentFactory extends NdLocalServiceAgentFactoryBase
{
	/**
	 * Holds the same factory that was passed to the superclass constructor.
	 */
	private NdServiceAgentFactory serviceAgentFactory;

	WrappedLocalServiceAgentFactory(String name, NdLocalServiceAgentDispenser agentFactoryDispenser,
									NdServiceAgentFactory serviceAgentFactory)
	{
		super(name, agentFactoryDispenser, serviceAgentFactory);
		this.serviceAgentFactory = serviceAgentFactory;
	}
}
