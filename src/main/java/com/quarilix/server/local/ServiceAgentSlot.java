/*
 * Pairs an int index, read back through getValue, with either an extra int or an agent; any field
 * a constructor does not set stays 0 or null.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceAgent;

class ServiceAgentSlot
{
	ServiceAgentSlot(int index, int extra)
	{
		this(index);
		this.extra = extra;
	}

	ServiceAgentSlot(int index, NdServiceAgent agent)
	{
		this(index);
		this.agent = agent;
	}

	ServiceAgentSlot(int index)
	{
		this.value = index;
	}

	int getValue()
	{
		return value;
	}

	int getExtra()
	{
		return extra;
	}

	NdServiceAgent getAgent()
	{
		return agent;
	}

	private int value;
	private int extra;
	private NdServiceAgent agent;
}
