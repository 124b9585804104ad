/*
 * Forwards the run-lifecycle notifications of an agent factory thread to its asynchronous factory,
 * but only when that factory is also an NdRunnableStoppable.
 */
package com.quarilix.server.rules;

import com.quarilix.server.local.NdAsyncLocalServiceAgentFactory;
import com.quarilix.server.local.NdLocalServiceAgentDispenser;
import com.quarilix.server.local.NdLocalServiceAgentFactoryThread;
import com.quarilix.system.NdRunnableStoppable;

class AsyncLocalServiceAgentFactoryThread extends NdLocalServiceAgentFactoryThread
{
	/**
	 * The same object as the factory given to the superclass, kept under its asynchronous type so
	 * the notify methods can check it for NdRunnableStoppable.
	 */
	private NdAsyncLocalServiceAgentFactory asyncFactory;

	AsyncLocalServiceAgentFactoryThread(String name,
										NdLocalServiceAgentDispenser agentDispenser,
										NdAsyncLocalServiceAgentFactory agentFactory)
	{
		super(name, agentDispenser, agentFactory);
		this.asyncFactory = agentFactory;
	}

	public void notifyBeginRun()
	{
		// If the factory is not an NdRunnableStoppable, this does nothing.
		if (asyncFactory instanceof NdRunnableStoppable)
			((NdRunnableStoppable)asyncFactory).notifyBeginRun();
	}

	public void notifyEndRun()
	{
		if (asyncFactory instanceof NdRunnableStoppable)
			((NdRunnableStoppable)asyncFactory).notifyEndRun();
	}
}
