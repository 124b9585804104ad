/*
 * Subclass of NdAgentRulesServiceAgentFactory whose only member is a constructor forwarding its
 * two arguments.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;

public class NdRulesServiceAgentFactory extends NdAgentRulesServiceAgentFactory {
	//Constructors
	public NdRulesServiceAgentFactory(NdServiceAgentFactoryFactory rulesEngineFactory,
	                                  NdServiceAgentDispenser rulesEngineDispenser) {
		// Both arguments reach the superclass unchanged and in the same order.
		super(rulesEngineFactory, rulesEngineDispenser);
	}
}
