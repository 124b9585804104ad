/*
 * Stands in for a rules service agent that could not be built, holding the NdServerException that
 * caused the failure. Lifecycle calls are accepted and do nothing, so a dispenser can manage it
 * like any other agent. Every execution or context method throws an NdServerRuntimeException that
 * carries the original failure. Only the dispenser from configure and the stored exception can be
 * read back.
 */
package com.quarilix.server.rules;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.base.NdCorruptedServiceAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceControlEvent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;

public class NdCorruptedRulesServiceAgent implements NdCorruptedServiceAgent
{
	/**
	 * The failure reported on every invocation and exposed through getCorruptionException.
	 */
	private NdServerException corruption;
	private NdServiceAgentDispenser dispenser;

	public NdCorruptedRulesServiceAgent( NdServerException sx )
	{
		corruption = sx;
	}

	/**
	 * Records only the dispenser; the config is ignored.
	 */
	public void configure( NdServiceAgentDispenser disp, NdServiceConfig config )
	{
		dispenser = disp;
	}

	public void initializeAgent()
	{
	}

	public void releaseAgent()
	{
	}

	public void initializeAgentSession( NdServiceExecContext execContext )
	{
	}

	public void prepareTerminateAgentSession( NdServiceExecContext execContext )
	{
	}

	public void terminateAgentSession()
	{
	}

	public void run( NdServiceExecContext execContext )
	{
		// Execution always fails, and the message includes the original build failure.
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public void processServiceEvent( NdServiceControlEvent ev )
	{
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public void processAnswers( NdServiceExecContext execContext, NdServiceQuestion[] answers )
	{
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public NdValueMapper getServiceAgentValueMapper()
	{
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public NdExecutionContext getServiceAgentExecutionContext()
	{
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public NdClassLoadingContext getClassLoadingContext()
	{
		throw new NdServerRuntimeException( NdStrings.formatOne( "CorruptedAgentInvocation", corruption ) );
	}

	public NdServiceAgentDispenser getServiceAgentDispenser()
	{
		// Null unless configure was called first.
		return dispenser;
	}

	public NdServerException getCorruptionException()
	{
		return corruption;
	}
}
