package com.quarilix.server.base;

import com.quarilix.system.NdRuntimeExceptionHandler;

/**
 * <P>An <CODE>NdAsyncServiceAgent</CODE> is the interface abstraction of a
 * server-side service agent that is able to execute service code asynchronously
 * which contains the methods for starting asynchronous execution of service code.
 *
 * @see NdAsyncServiceAgentDispenser
 * @see NdServiceAgentDispenser
 * @see NdServiceAgentPool
 */

public interface NdAsyncServiceAgent extends NdServiceAgent
{
    /**
     * <P>This sets up the agent to run using the given thread group as a parent and the
     * given handler as a runtime exception handler
     */
    public void configureAsync(NdServiceThreadGroup group, NdRuntimeExceptionHandler handler);

    /**
     * <P>This starts asynchronous execution of the given service code based on the
     * given execution context.
     */
    public void triggerRun(NdServiceExecContext context);
}
