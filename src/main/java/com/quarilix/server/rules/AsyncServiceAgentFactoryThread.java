/*
 * Wraps an asynchronous agent factory in a local service agent factory thread and forwards
 * begin-run and end-run notifications to it. The notifications reach the factory only when it also
 * implements NdRunnableStoppable; otherwise both calls do nothing.
 */
package com.quarilix.server.rules;

import com.quarilix.server.local.NdAsyncLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactoryThread;
import com.quarilix.system.NdRunnableStoppable;

class AsyncServiceAgentFactoryThread extends NdLocalServiceAgentFactoryThread {

    //
    // Instance variables
    //
    private NdAsyncLocalServiceAgentFactory asyncAgentFactory;

    //
    // Constructors
    //
    AsyncServiceAgentFactoryThread(String agentFactoryId,
            NdLocalServiceAgentDispenser dispenser,
            NdAsyncLocalServiceAgentFactory agentFactory) {
        super(agentFactoryId, dispenser, agentFactory);

        // This is the same object handed to the superclass, kept here under its asynchronous type
        // so the notify methods can reach it.
        this.asyncAgentFactory = agentFactory;
    }

    //
    // Public methods
    //
    public void notifyBeginRun() {
        // A factory that is not NdRunnableStoppable makes this call, and notifyEndRun below, a
        // silent no-op.
        if (asyncAgentFactory instanceof NdRunnableStoppable) {
            NdRunnableStoppable runStopAgentFactory = (NdRunnableStoppable) asyncAgentFactory;
            runStopAgentFactory.notifyBeginRun();
        }
    }

    public void notifyEndRun() {
        if (asyncAgentFactory instanceof NdRunnableStoppable) {
            NdRunnableStoppable runStopAgentFactory = (NdRunnableStoppable) asyncAgentFactory;
            runStopAgentFactory.notifyEndRun();
        }
    }
}
