/*
 * Holds the settings of a rules service on top of the general service configuration: project path,
 * recycle policy, rule exception policy, optional debug, trace and performance-gathering
 * sub-configurations, and an execution environment override. The generic agent factory factory
 * slot is mapped to a rules-specific one, wrapping plain factories, and specifyServer forwards the
 * server to it. useInConfig reports that slot as not used in config.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;

public class NdRulesServiceConfig
extends NdServiceConfig
{
    /**
     * Values for setRecyclePolicy; the setter stores any int without checking the range.
     */
    public static final int RECYCLE_REINITIALIZE = 0;
    public static final int RECYCLE_USE_MAP_CONTEXTS = 1;
    public static final int RECYCLE_NONE = 2;
    public static final int RECYCLE_NONE_NO_FLUSH = 3;
    /**
     * Values for setRuleExceptionHandlingPolicy; no constructor sets it, so it starts at 0, the
     * unspecified policy.
     */
    public static final int RULE_EXCEPTION_POLICY_UNSPECIFIED = 0;
    public static final int RULE_EXCEPTION_POLICY_THROW = 1;
    public static final int RULE_EXCEPTION_POLICY_NOTIFY = 2;
    public static final int RULE_EXCEPTION_POLICY_IGNORE = 3;
    /**
     * Null until set directly or through setServiceAgentFactoryFactory; specifyServer does nothing
     * while it is null.
     */
    private NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory;
    private String project;
    private int recyclePolicy;
    private int ruleExceptionHandlingPolicy;
    /**
     * The three sub-configurations stay null unless their setters are called.
     */
    private NdRulesServiceDebugConfig rulesServiceDebugConfig;
    private NdRulesServiceTraceConfig rulesServiceTraceConfig;
    private NdRulesServicePerformanceGatheringConfig rulesServicePerformanceGatheringConfig;
    private String executionEnvironmentDescriptorOverride;

    public NdRulesServiceConfig()
    {
        // Defaults: the localized default name, the rules agent factory class named as a string,
        // no thread priorities, no stub or broker mapping factory classes, location caching policy
        // 1, no project and RECYCLE_REINITIALIZE.
        this(NdStrings.getString("DefaultServiceName"),
            "com.quarilix.server.rules.NdRulesServiceAgentFactory",
            null,
            null,
            null,
            null,
            1,
            null,
            RECYCLE_REINITIALIZE);
    }

    public NdRulesServiceConfig(
        String name,
        String agentFactoryImplClass,
        String executionThreadPriority,
        String monitorThreadPriority,
        String rmiStubFactoryFactoryImplClass,
        String requestBrokerMappingFactoryFactoryImplClass,
        int locationCachingPolicy,
        String project,
        int recyclePolicy)
    {
        super(name, agentFactoryImplClass, executionThreadPriority, monitorThreadPriority,
            rmiStubFactoryFactoryImplClass, requestBrokerMappingFactoryFactoryImplClass,
            locationCachingPolicy);
        setProject(project);
        setRecyclePolicy(recyclePolicy);
    }

    public NdRulesServiceConfig(NdServiceConfig serviceConfig)
    {
        // Copies only what the superclass copies; project and recycle policy are reset to null and
        // RECYCLE_REINITIALIZE even when serviceConfig is itself a rules configuration.
        super(serviceConfig);
        setProject(null);
        setRecyclePolicy(RECYCLE_REINITIALIZE);
    }

    public NdRulesServiceAgentFactoryFactory getRulesServiceAgentFactoryFactory()
    {
        return rulesServiceAgentFactoryFactory;
    }

    public void setRulesServiceAgentFactoryFactory(NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory)
    {
        this.rulesServiceAgentFactoryFactory = rulesServiceAgentFactoryFactory;
    }

    @Override
    public NdServiceAgentFactoryFactory getServiceAgentFactoryFactory()
    {
        return getRulesServiceAgentFactoryFactory();
    }

    @Override
    public void setServiceAgentFactoryFactory(NdServiceAgentFactoryFactory serviceAgentFactoryFactory)
    {
        if (serviceAgentFactoryFactory != null)
        {
            NdRulesServiceAgentFactoryFactory fact;
            if (!(serviceAgentFactoryFactory instanceof NdRulesServiceAgentFactoryFactory))
                fact = new NdRulesServiceAgentFactoryFactory(serviceAgentFactoryFactory);
            else
                fact = (NdRulesServiceAgentFactoryFactory)serviceAgentFactoryFactory;
            setRulesServiceAgentFactoryFactory(fact);
        }
    }

    public String getProject()
    {
        return project;
    }

    public void setProject(String path)
    {
        project = path;
    }

    public int getRecyclePolicy()
    {
        return recyclePolicy;
    }

    public void setRecyclePolicy(int recyclePolicy)
    {
        this.recyclePolicy = recyclePolicy;
    }

    public int getRuleExceptionHandlingPolicy()
    {
        return ruleExceptionHandlingPolicy;
    }

    public void setRuleExceptionHandlingPolicy(int ruleExceptionHandlingPolicy)
    {
        this.ruleExceptionHandlingPolicy = ruleExceptionHandlingPolicy;
    }

    public NdRulesServiceDebugConfig getRulesServiceDebugConfig()
    {
        return rulesServiceDebugConfig;
    }

    public void setRulesServiceDebugConfig(NdRulesServiceDebugConfig rulesServiceDebugConfig)
    {
        this.rulesServiceDebugConfig = rulesServiceDebugConfig;
    }

    public NdRulesServiceTraceConfig getRulesServiceTraceConfig()
    {
        return rulesServiceTraceConfig;
    }

    public void setRulesServiceTraceConfig(NdRulesServiceTraceConfig rulesServiceTraceConfig)
    {
        this.rulesServiceTraceConfig = rulesServiceTraceConfig;
    }

    public NdRulesServicePerformanceGatheringConfig getRulesServicePerformanceGatheringConfig()
    {
        return rulesServicePerformanceGatheringConfig;
    }

    public void setRulesServicePerformanceGatheringConfig(NdRulesServicePerformanceGatheringConfig rulesServicePerformanceGatheringConfig)
    {
        this.rulesServicePerformanceGatheringConfig = rulesServicePerformanceGatheringConfig;
    }

    @Override
    public void specifyServer(NdServer server)
    {
        if (rulesServiceAgentFactoryFactory != null)
            rulesServiceAgentFactoryFactory.specifyServer(server, getName());
    }

    /**
     * Setter and getter share the property name without get or set prefixes; the value starts as
     * null.
     */
    public void executionEnvironmentDescriptorOverride(String executionEnvironmentDescriptorOverride)
    {
        this.executionEnvironmentDescriptorOverride = executionEnvironmentDescriptorOverride;
    }

    public String executionEnvironmentDescriptorOverride()
    {
        return executionEnvironmentDescriptorOverride;
    }

    @Override
    public boolean useInConfig(String property)
    {
        boolean result = super.useInConfig(property);
        if (result && property.equals("serviceAgentFactoryFactory"))
            result = false;
        return result;
    }
}
