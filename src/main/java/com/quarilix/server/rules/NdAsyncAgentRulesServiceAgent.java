/*
 * Runs an agent-based rules service agent on its own asynchronous agent thread. configureAsync
 * stores the thread group and exception handler, then creates and starts the thread from
 * getConfig(). It therefore belongs after configure, which is the order the async factory uses.
 * triggerRun hands each execution context to that thread, and releaseAgent stops the thread before
 * the base class releases the agent.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.base.NdAsyncServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.local.NdAsyncLocalServiceAgentThread;
import com.quarilix.system.NdRuntimeExceptionHandler;

/**
 * An asynchronous agent-based Rules Service Agent implementation. This Rules Service Agent is used by the
 * NdAsyncAgentRulesServiceAgentFactory service agent factory to execute Rules Agent Service types. The Rules Agent Service
 * type execution is controlled by the agent thread associated with this Rules Service Agent.
 *
 * @see NdAsyncAgentRulesServiceAgentFactory
 * @see NdAgentRulesServiceAgent
 *
 */
public class NdAsyncAgentRulesServiceAgent extends NdAgentRulesServiceAgent
    implements NdAsyncServiceAgent
{
    private NdAsyncLocalServiceAgentThread agentThread;
    private NdServiceThreadGroup serviceThreadGroup;
    private NdRuntimeExceptionHandler runtimeExceptionHandler;


    public NdAsyncAgentRulesServiceAgent()
    {
        // The cast selects the project constructor, since a bare null would match both
        // single-argument constructors.
        this((NdProjectResource) null);
    }


    public NdAsyncAgentRulesServiceAgent(NdProjectResource rulesProject)
    {
        super(rulesProject);
    }


    public NdAsyncAgentRulesServiceAgent(NdServerRulesAgent serializedAgent)
    {
        super(serializedAgent);
    }


    /**
     * Synchronized on the agent, the same monitor the factory holds around configure and
     * configureAsync; Java monitors are reentrant, so this nesting is allowed. The fields are
     * assigned first because createAgentThread reads them.
     */
    @Override
    public synchronized void configureAsync(NdServiceThreadGroup serviceThreadGroup,
                                            NdRuntimeExceptionHandler runtimeExceptionHandler)
    {
        this.serviceThreadGroup = serviceThreadGroup;
        this.runtimeExceptionHandler = runtimeExceptionHandler;

        this.agentThread = createAgentThread(getConfig());
    }


    /**
     * Protected, so a subclass can supply its own thread. The thread is started before it is
     * returned, so the agent can take triggers as soon as configureAsync finishes.
     */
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
     * Needs configureAsync to have run, since agentThread is null before it. An interrupt while
     * handing off the context becomes a session runtime exception for that context.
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


    @Override
    public void releaseAgent()
    {
        try
        {
            // No thread runs yet when configureAsync was never reached.
            if (agentThread != null)
            {
                agentThread.stopRunning();
            }
        }
        catch (InterruptedException interruptedException)
        {
            // When stopping is interrupted, the base release is skipped, and the error carries the
            // service id of the stored thread group.
            throw new NdServiceRuntimeException(getServiceThreadGroup().getServiceId(), interruptedException);
        }
        super.releaseAgent();
    }


    public NdServiceThreadGroup getServiceThreadGroup()
    {
        return serviceThreadGroup;
    }
}
