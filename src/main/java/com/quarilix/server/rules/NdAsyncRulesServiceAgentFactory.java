/*
 * A concrete factory class that adds no fields or methods; its one constructor hands both
 * collaborators unchanged to the superclass constructor.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;

public class NdAsyncRulesServiceAgentFactory extends NdAsyncAgentRulesServiceAgentFactory {
public NdAsyncRulesServiceAgentFactory(NdServiceAgentFactoryFactory serviceAgentFactoryFactory,
	NdServiceAgentDispenser dispenser) {
    super(serviceAgentFactoryFactory, dispenser);
}
}
