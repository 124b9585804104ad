/*
 * Wraps an NdServerRulesAgent for the rules service and records whether this object owns it. An
 * agent built here from a project resource is owned. configure applies debug, trace and
 * property-mapping settings to an owned agent, then loads and compiles its project, by default
 * under one static lock shared by all instances. A supplied agent is not owned, and configure only
 * checks its remote-debugging mode against the config. Both constructors acquire the agent, and
 * releaseAgent releases it and clears the reference.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdSystemProperties;

/**
 * Rules service agent backed by an NdServerRulesAgent, either created here
 * from a project resource or supplied already loaded.
 */
public class NdAgentRulesServiceAgent extends NdRulesServiceAgent {
    /**
     * Construct a RulesServiceAgent by creating a server rules agent
     * from the given project resource.
     */
    public NdAgentRulesServiceAgent(final NdProjectResource proj) {
        if (proj != null) {
            try {
                serverRulesAgent = NdServerRulesAgent.createServerRulesAgent(proj);
                serverRulesAgent.acquire();
            } catch (Exception e) {
                // Failures in creating or acquiring the agent are reported with the project
                // location and the cause.
                throw new NdServerRuntimeException(NdStrings.formatTwo("FailureCreatingAgent", proj.getLocation(), e), e  );
            }
        } else {
            throw new NdServerRuntimeException(NdStrings.getString("FailureCreatingAgentNoProject"));
        }
        // Reached only when creation succeeded, since both other branches throw.
        serverRulesAgent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
        ownsAgent = true;
    }

    /**
     * Construct a RulesServiceAgent from a previously loaded and compiled
     * RulesAgent.
     */
    public NdAgentRulesServiceAgent(NdServerRulesAgent agent) {
        serverRulesAgent = agent;
        // The agent is not null-checked, so a null agent fails here with NullPointerException.
        serverRulesAgent.acquire();
        serverRulesAgent.setBuiltInsExecutionSupportFactory(new RulesEngineFactory());
        ownsAgent = false;
    }

    /**
     * Return the NdServerRulesAgent associated with this agent.
     */
    @Override
    public NdRuleAgent getSupportRulesAgent() {
        return serverRulesAgent;
    }

    /**
     * Configures the agent; an owned agent is loaded and compiled here.
     */
    @Override
    public synchronized void configure(NdServiceAgentDispenser parent, NdServiceConfig config) {
        super.configure(parent, config);
        NdRulesProjectLoaderFactory plf = null;
        boolean debugEnabled = false;
        // Only an NdRulesServiceConfig supplies a loader factory and debug settings; for other
        // configs plf stays null and debugging stays off.
        if (config instanceof NdRulesServiceConfig) {
            plf = ((NdRulesServiceConfig)config).getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory();
            NdRulesServiceDebugConfig debugConfig = ((NdRulesServiceConfig)config).getRulesServiceDebugConfig();
            if (debugConfig != null) {
                debugEnabled = debugConfig.isDebuggingEnabled();
            }
        }
        if (ownsAgent) {
            try {
                // Debugging takes precedence: native trace is considered only when remote
                // debugging is not enabled.
                if (debugEnabled) {
                    getSupportRulesAgent().setRemoteDebuggingEnabled(true);                
                } else if (((NdRulesServiceConfig)config).getRulesServiceTraceConfig() != null){
                    if (((NdRulesServiceConfig)config).getRulesServiceTraceConfig().isCompiledTraceEnabled()) {
                        getSupportRulesAgent().setNativeTraceEnabled(true);
                    }                    
                }
                if (plf != null) {
                    // The level is 1 when the factory enables mapping all properties and 0
                    // otherwise; with no factory, the agent's level is left unchanged.
                    if (plf.isMapAllPropertiesEnabled()) {
                        getSupportRulesAgent().setPropertyMappingLevel(1);
                    } else {
                        getSupportRulesAgent().setPropertyMappingLevel(0);
                    }
                }
                // Add synch for java build here,  
                // Is nd.server.rules.serializecompilations set to false ?                                                                             
                String pVal = NdSystemProperties.getSystemProperty("nd.server.rules.serializecompilations");
                // Only the exact value "false" turns serialization off; a missing property or any
                // other value, such as "FALSE", keeps loading under the shared lock.
                boolean serializeCompilations = (pVal == null) || !pVal.equals("false");
                if (!serializeCompilations) {
                    NdRuleAgent agent = getSupportRulesAgent();
                    agent.setJavaCompilerSelectOrder(config.getJavaCompilerSelectOrder());
                    agent.loadProject();
                    agent.compile();
                } else {
                    // projectLoadLock is static, so owned agents across all instances load and
                    // compile one at a time.
                    synchronized (projectLoadLock) {
                        NdRuleAgent agent = getSupportRulesAgent();
                        agent.setJavaCompilerSelectOrder(config.getJavaCompilerSelectOrder());
                        agent.loadProject();
                        agent.compile();
                    }
                }
            } catch (NdResourceException re) {
                // Each failure is rethrown with the project location; compile failures also carry
                // the compiler's full message.
                throw new NdServerRuntimeException(NdStrings.formatOne("FailureInitializingAgent", getSupportRulesAgent().getProjectResource().getLocation()), re);
            } catch (NdCompilationException ce) {
                throw new NdServerRuntimeException(NdStrings.formatTwo("FailureCompilingAgent", getSupportRulesAgent().getProjectResource().getLocation(), ce.fullMessage()), ce);
            } catch (RuntimeException re) {
                throw new NdServerRuntimeException(NdStrings.formatOne("FailureInitializingAgent", getSupportRulesAgent().getProjectResource().getLocation()), re);
            }
        } else {
            // A supplied agent is not reconfigured here, so a debug-enabled config requires the
            // agent to have remote debugging on already.
            if (debugEnabled && !(getSupportRulesAgent().isRemoteDebuggingEnabled())) {
                throw new NdServerRuntimeException(NdStrings.formatOne("RemoteDebugModeMismatch", config.getName()));
            }
        }
    }
    
    /**
     * Releases the underlying agent.
     */
    @Override
    public void releaseAgent() {
        super.releaseAgent();
        // Clearing the reference makes repeat calls skip the release, so the constructor's acquire
        // is matched by at most one release.
        if (serverRulesAgent != null) {
            serverRulesAgent.release();
            serverRulesAgent = null;
        }
    }

    /**
     * Return the service config's rule exception handling policy, using
     * RULE_EXCEPTION_POLICY_NOTIFY when the config leaves it at RULE_EXCEPTION_POLICY_UNSPECIFIED.
     */
    @Override
    protected int getRuleExceptionHandlingPolicy() {
        // RULE_EXCEPTION_POLICY_UNSPECIFIED from the config is replaced by
        // RULE_EXCEPTION_POLICY_NOTIFY; any other value passes through.
        int policy = getConfig().getRuleExceptionHandlingPolicy();
        return (policy == NdRulesServiceConfig.RULE_EXCEPTION_POLICY_UNSPECIFIED) ? NdRulesServiceConfig.RULE_EXCEPTION_POLICY_NOTIFY : policy;
    }

    private static class ProjectLoadLock {}   // Serializes project loading and compilation across agents.
    private static ProjectLoadLock projectLoadLock = new ProjectLoadLock() ;
    private NdServerRulesAgent serverRulesAgent;
    /**
     * True only for agents created from a project resource; it decides whether configure loads and
     * compiles or just checks the debug mode.
     */
    private boolean ownsAgent;
}
