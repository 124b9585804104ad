/*
 * Limits how often the agent factory is asked whether it should be reset: hasChanged consults it
 * only once the check period has passed since the last check and otherwise reports no change. The
 * period is 60000 milliseconds unless another value is given as text.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentFactory;
import com.quarilix.server.base.NdServiceAgentFactoryChangeMonitor;

public class NdServiceAgentFactoryPeriodicChangeMonitor 
	implements NdServiceAgentFactoryChangeMonitor
{
	public NdServiceAgentFactoryPeriodicChangeMonitor(
		NdService parent, NdServiceAgentFactory agentFactory)
	{
		this(parent, agentFactory, DEFAULT_CHECK_PERIOD_STRING);
	}

	public NdServiceAgentFactoryPeriodicChangeMonitor(
		NdService parent, NdServiceAgentFactory agentFactory,
		String periodString)
	{
		// lastCheckTime starts at construction, so the first real check comes one full period
		// later.
		periodMillis = Long.parseLong(periodString);
		lastCheckTime = System.currentTimeMillis();
	}

	public boolean hasChanged(NdServiceAgentFactory agentFactory)
	{
		boolean changed;
		long currentTime;

		changed = false;
		currentTime = System.currentTimeMillis();

		// Example: with the default 60000 and a last check at 0, calls up to 60000 return false
		// without consulting the factory; a call at 60001 consults it and restarts the period
		// whatever the answer.
		if ((currentTime - lastCheckTime) > periodMillis)
		{
			changed = agentFactory.shouldFactoryBeReset();
			lastCheckTime = currentTime;
		}

		return changed;
	}

	private static final String DEFAULT_CHECK_PERIOD_STRING = "60000";

	private long periodMillis;
	private long lastCheckTime;
}
