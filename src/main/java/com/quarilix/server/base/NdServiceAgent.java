/*
 * Declares what a service agent implements: configuration with its dispenser and service config,
 * agent-wide and per-session setup and teardown hooks, and handling of runs, answered questions
 * and control events within an execution context.
 */
package com.quarilix.server.base;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;

/**
 * A Blaze Service executes with an Agent that performs the actual job.
 *
 * @see NdService
 */
public interface NdServiceAgent {

    void configure(NdServiceAgentDispenser dispenser,
                    NdServiceConfig cfg);

    void initializeAgent();

    void releaseAgent();

    void initializeAgentSession(NdServiceExecContext serviceCtx);

    void prepareTerminateAgentSession(NdServiceExecContext serviceCtx);

    void terminateAgentSession();

    void run(NdServiceExecContext serviceCtx);

    void processServiceEvent(NdServiceControlEvent event);

    /**
     * Takes the answered questions as an array together with the execution context of the session
     * they belong to.
     */
    void processAnswers(NdServiceExecContext serviceCtx,
                        NdServiceQuestion[] answeredQuestions);

    NdValueMapper getServiceAgentValueMapper();
                        
    NdExecutionContext getServiceAgentExecutionContext();

    NdClassLoadingContext getClassLoadingContext();

    NdServiceAgentDispenser getServiceAgentDispenser();
}
