/*
 * Runs a script-based rules service agent on its own asynchronous agent thread. configureAsync
 * records the thread group and exception handler, then builds and starts the thread from
 * getConfig(). triggerRun passes each execution context to that thread, and releaseAgent stops the
 * thread before the base class releases the agent.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdAsyncServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.local.NdAsyncLocalServiceAgentThread;
import com.quarilix.system.NdRuntimeExceptionHandler;

/**
 * An asynchronous script-based Rule Service Agent implementation. Execution is controlled by the agent thread
 * associated with this Rule Service Agent.
 *
 * @see com.quarilix.server.base.NdAsyncServiceAgent
 *
 */
public class NdAsyncScriptRulesServiceAgent extends NdScriptRulesServiceAgent
    implements NdAsyncServiceAgent
{
    private NdAsyncLocalServiceAgentThread agentThread;
    private NdServiceThreadGroup serviceThreadGroup;
    private NdRuntimeExceptionHandler runtimeExceptionHandler;


    public NdAsyncScriptRulesServiceAgent()
    {
        // Only one single-argument constructor exists, so null needs no cast here; it is passed to
        // the base class as the serialized agent.
        this(null);
    }


    public NdAsyncScriptRulesServiceAgent(NdServerRulesAgent serializedAgent)
    {
        super(serializedAgent);
    }


    /**
     * Synchronized on the agent, so a caller holding the agent's lock around configuration can
     * call it reentrantly.
     */
    @Override
    public synchronized void configureAsync(NdServiceThreadGroup threadGroup,
                                            NdRuntimeExceptionHandler exceptionHandler)
    {
        this.serviceThreadGroup = threadGroup;
        this.runtimeExceptionHandler = exceptionHandler;

        // Both fields must be set before this line because createAgentThread reads the thread
        // group and the handler.
        agentThread = createAgentThread(getConfig());
    }


    protected NdAsyncLocalServiceAgentThread createAgentThread(NdRulesServiceConfig rulesServiceConfig)
    {
        NdAsyncLocalServiceAgentThread serviceAgentThread;
        serviceAgentThread = new NdAsyncLocalServiceAgentThread(this,
                                                                rulesServiceConfig,
                                                                getServiceThreadGroup(),
                                                                runtimeExceptionHandler);
        serviceAgentThread.start();
        return serviceAgentThread;
    }


    /**
     * agentThread is null until configureAsync runs. An interrupt during the hand-off becomes a
     * session runtime exception for the given context.
     */
    @Override
    public void triggerRun(NdServiceExecContext execContext)
    {
        try
        {
            agentThread.triggerRun(execContext);
        }
        catch (InterruptedException interruptedException)
        {
            throw new NdServiceSessionRuntimeException(execContext,
                                                       interruptedException);
        }
    }


    /**
     * The thread is stopped before the base release. If stopping is interrupted, a service runtime
     * exception carrying the thread group's service id is thrown, and the base release does not
     * run.
     */
    @Override
    public void releaseAgent()
    {
        try
        {
            agentThread.stopRunning();
        }
        catch (InterruptedException interruptedException)
        {
            throw new NdServiceRuntimeException(getServiceThreadGroup().getServiceId(), interruptedException);
        }
        super.releaseAgent();
    }


    public NdServiceThreadGroup getServiceThreadGroup()
    {
        return serviceThreadGroup;
    }
}
