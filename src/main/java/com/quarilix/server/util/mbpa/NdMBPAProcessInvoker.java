/*
 * Runs one agent's processes through a stateless server deployment. initialize first settles which
 * class loading context and class loader to use, then fills configuration text from a string
 * resource and creates a deployment named after the configuration, agent and project object.
 * Sessions from createProcessSession gather arguments and call invokeSession, which forwards them
 * to the deployment under the agent name; terminateSession closes a session's contexts and
 * terminate shuts the deployment down. A context passed to setClassLoadingContext before
 * initialize is used unless the deployment's own context is requested.
 */
package com.quarilix.server.util.mbpa;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.deploy.NdStatelessServerDeployment;
import com.quarilix.server.local.NdStringBufferServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextClassLoader;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdWrappedRuntimeException;
import com.hnc.core.common.TaggedObjectContext;
import com.hnc.core.server.activity.deploy.DeploymentLogger;

/**
 * Provides invocation capabilities for MBPA processes. 
 * 
 */
public class NdMBPAProcessInvoker
        implements NdProcessInvoker, NdClassLoadingContextConsumer {

    /**
     * Fills the "ArsConfig" template with agentName as id and unique name and configName as
     * project; for configName "orders" and agentName "pricing" the arguments are "pricing",
     * "pricing", "orders", "pricing".
     */
    private StringBuffer buildArsConfigBuffer(String configName, String agentName) {
        String agentId = agentName;
        String projectName = configName;
        String uniqueName = agentName;
        
        String arsConfigStr = NdStrings.format4Args("ArsConfig", agentId, agentName, projectName, uniqueName);
        
        return (new StringBuffer(arsConfigStr));
    }

    /**
     * Same as the single-agent template plus the instance number as a fifth argument, so instance
     * 3 adds "3".
     */
    private StringBuffer buildArsConfigAgentsBuffer(String configName, String agentName, int instanceNum) {
        String agentId = agentName;
        String projectName = configName;
        String uniqueName = agentName;
        
        String arsConfigStr = NdStrings.format5Args("ArsConfigAgents", agentId, agentName, projectName, uniqueName,
                Integer.toString(instanceNum));
        
        return (new StringBuffer(arsConfigStr));
    }

    /**
     * Null until initialize runs; terminate and invokeSession wrap the resulting
     * NullPointerException if called before it.
     */
    private NdStatelessServerDeployment deployment;
    private String agentName;
    private boolean useDeploymentClassLoadingContext;
    private NdClassLoadingContext classLoadingContext;
    /**
     * Assigned only when a context is present and never cleared here, so a later initialize
     * without a context leaves the earlier loader in place.
     */
    private NdClassLoadingContextClassLoader classLoadingContextClassLoader;

    /**
     * Returns one argument only when the deployment context is not requested and no loader exists;
     * with the flag set but no agent context, the array is {log, null}.
     */
    protected Object[] createConstructorArgs(Object log) {
        if (log == null)
            { log = new DeploymentLogger(); }
        
        if (!this.useDeploymentClassLoadingContext
            && this.classLoadingContextClassLoader == null)
            { return (new Object[] {log}); }
        else
            { return (new Object[] {log,this.classLoadingContextClassLoader}); }
    }

    /**
     * With the flag set, project must be an NdRuleAgent, and its context replaces any context
     * given through setClassLoadingContext.
     */
    protected void initializeClassLoadingContext(Object project) {
        if (this.useDeploymentClassLoadingContext == true)
        {
            NdRuleAgent agent = (NdRuleAgent)project;
            this.classLoadingContext = agent.getClassLoadingContext();
            if (this.classLoadingContext != null)
                { this.classLoadingContextClassLoader
                    = NdClassLoadingContextClassLoader.createInstance(this.classLoadingContext); }
            }
        else
        {
            if (this.classLoadingContext != null)
                { this.classLoadingContextClassLoader = NdClassLoadingContextClassLoader.createInstance(this.classLoadingContext); }
        }
    }

    public NdMBPAProcessInvoker() {
        super();
        this.useDeploymentClassLoadingContext = false;
    }

    /**
     * Constructor.
     * 
     * @param useDeploymentClassLoadingContext should the deployment class loading context be used as a class loader for the loading ruleset classes?
     */
    public NdMBPAProcessInvoker(boolean useDeploymentClassLoadingContext) {
        super();
        this.useDeploymentClassLoadingContext = useDeploymentClassLoadingContext;
    }

    public void setUseDeploymentClassLoadingContext(boolean value) {
        this.useDeploymentClassLoadingContext = value;
    }

    /**
     * Class loading is settled first because createConstructorArgs reads the loader; a configName
     * "orders", agentName "pricing" and project hash 42 give the deployment name
     * "orders-pricing-42".
     */
    @Override
    public void initialize(Object project, String configName, String agentName, Object log) {
        try
        {
            this.initializeClassLoadingContext(project);
            
            NdStringBufferServerConfigFactory configFactory
                = new NdStringBufferServerConfigFactory(this.buildArsConfigBuffer(configName, agentName)
                , this.createConstructorArgs(log));
            
            configFactory.setClassLoadingContext(this.classLoadingContext);
            
            this.deployment = new NdStatelessServerDeployment(configName + "-" + agentName + "-" + project.hashCode(), configFactory);
            this.agentName = agentName;
        }
        catch (Exception E)
        {
            throw new NdWrappedRuntimeException(E);
        }
    }

    /**
     * Same order as the single-agent variant, but the configuration text also carries instanceNum.
     */
    @Override
    public void initialize(Object project, String configName, String agentName, Object log, int instanceNum) {
        try
        {
            this.initializeClassLoadingContext(project);
            
            NdStringBufferServerConfigFactory configFactory
                = new NdStringBufferServerConfigFactory(this.buildArsConfigAgentsBuffer(configName, agentName, instanceNum)
                , this.createConstructorArgs(log));
            
            configFactory.setClassLoadingContext(this.classLoadingContext);
            
            this.deployment = new NdStatelessServerDeployment(configName + "-" + agentName + "-" + project.hashCode(), configFactory);
            this.agentName = agentName;
        }
        catch (Exception E)
        {
            throw new NdWrappedRuntimeException(E);
        }
    }

    @Override
    public void terminate() {
        try
        {
            this.deployment.shutdownDeployment();
        }
        catch (Exception E)
        {
            throw new NdWrappedRuntimeException(E);
        }
    }
    
    public NdMBPAProcessInvokerSession createSession() {
        return (new NdMBPAProcessInvokerSession(this));
    }

    @Override
    public NdProcessInvokerSession createProcessSession() {
        return (this.createSession());
    }

    /**
     * Accepts only sessions of the MBPA type; others throw ClassCastException. Only the session's
     * contexts are closed, and the deployment keeps running.
     */
    @Override
    public void terminateSession(NdProcessInvokerSession session) {
        NdMBPAProcessInvokerSession mbpaSession = (NdMBPAProcessInvokerSession)session;
        mbpaSession.reset();
    }

    /**
     * Sends the argument context as the single parameter, addressed by agent name with both middle
     * arguments null, and uses the current class loading context; a non-context result fails the
     * cast and is rethrown wrapped.
     */
    protected TaggedObjectContext invokeSession(TaggedObjectContext args) {
        TaggedObjectContext result = null;
        
        try
        {
            Object params[] = new Object[1];
            params[0] = args;
        	result = (TaggedObjectContext)
        		this.deployment.invokeDeployment(this.agentName, null, null, params, this.classLoadingContext);
        }
        catch (Exception E)
        {
            throw new NdWrappedRuntimeException(E);
        }
        
        return (result);
    }

    @Override
    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }
}
