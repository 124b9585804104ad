/*
 * Builds a local service agent factory bound to an identifier and a dispenser. It passes all three
 * constructor arguments to its base class and keeps its own reference to the agent factory.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactoryBase;

class DispenserServiceAgentFactory extends NdLocalServiceAgentFactoryBase {

    //
    // Instance variables
    //
    private NdServiceAgentFactory agentFactory2;

    //
    // Constructors
    //
    DispenserServiceAgentFactory(String agentFactoryId,
            NdLocalServiceAgentDispenser dispenser,
            NdServiceAgentFactory agentFactory) {
        super(agentFactoryId, dispenser, agentFactory);

        this.agentFactory2 = agentFactory;
    }
}
