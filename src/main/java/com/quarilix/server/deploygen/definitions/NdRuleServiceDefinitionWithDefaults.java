/*
 * Wraps a rule service definition as its delegate and adds defaults on top. Entry point reads and
 * edits, and copyFrom, go straight to the delegate. Value mapper options are built once from the
 * delegate's options with this wrapper's defaults context and cached. Defaults come from one
 * shared chained lookup: the primary source is the deployment environment's rule service defaults,
 * and common rule service defaults are the fallback. createWithDefaults on an existing wrapper
 * returns the same wrapper, with its context swapped and its cached options cleared.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdRuleServiceDefinitionCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdRuleServiceDefinitionWithDefaults extends NdRuleServiceDefinition
{
    /**
     * Cached result of getValueMapperOptions; null means it must be rebuilt.
     */
    private NdValueMapperOptions valueMapperOptionsWithDefaults;

    /**
     * Shared by every wrapper; which source it uses is worked out on each lookup from the defaults
     * context passed in.
     */
    private static final NdConfigDefinitionDefaults DEFAULTS = new NdChainedConfigDefinitionDefaults()
    {
        private final NdConfigDefinitionDefaults commonDefaults = new NdRuleServiceDefinitionCommonDefaults();

        protected NdConfigDefinitionDefaults getFallbackDefaults(String key, NdConfigDefaultsContext defaultsContext)
        {
            return commonDefaults;
        }

        // Returns null when the context has no deployment definition or that definition has no
        // environment.
        protected NdConfigDefinitionDefaults getPrimaryDefaults(String key, NdConfigDefaultsContext defaultsContext)
        {
            NdDeploymentConfigDefaultsContext deployContext = (NdDeploymentConfigDefaultsContext) defaultsContext;
            NdDeploymentDefinition deploymentDefinition = deployContext.getDeploymentDefinition();

            NdDeploymentEnvironment env =
                deploymentDefinition == null ? null : deploymentDefinition.getDeploymentEnvironmentEnum();
            return env == null ? null : env.getRuleServiceDefinitionDefaults();
        }
    };

    protected NdRuleServiceDefinitionWithDefaults(NdDeploymentEnvironmentMgr environmentMgr,
                                                NdRuleServiceDefinition parent,
                                                NdConfigDefaultsContext defaultsContext)
    {
        super(environmentMgr, parent);
        // With no context given, a new one is created that is bound to this wrapper and has no
        // deployment or system definition.
        setDefaultsContext(defaultsContext != null ?
                            defaultsContext :
                            new NdConfigDefaultsContextImpl(getEnvironmentMgr(), this,
                                                            null, null));
        setDefaults(DEFAULTS);
    }

    /**
     * Returns this wrapper instead of stacking another one, and clears the cache so the options
     * are rebuilt with the new context.
     */
    public NdRuleServiceDefinition createWithDefaults(NdConfigDefaultsContext defaultsContext)
    {
        setDefaultsContext(defaultsContext != null ?
                            defaultsContext :
                            new NdConfigDefaultsContextImpl(getEnvironmentMgr(), this,
                                                            null, null));
        valueMapperOptionsWithDefaults = null;
        return this;
    }

    private NdRuleServiceDefinition getDelegateRuleService()
    {
        return (NdRuleServiceDefinition) getDelegate();
    }

    public NdValueMapperOptions getValueMapperOptions()
    {
        // Built once from the delegate's options. A later createWithDefaults context change clears
        // it so that it is rebuilt.
        if(valueMapperOptionsWithDefaults == null)
            {
            valueMapperOptionsWithDefaults =
                getDelegateRuleService().getValueMapperOptions().createWithDefaults(this, getDefaultsContext());
        }
        return valueMapperOptionsWithDefaults;
    }


    /**
     * Entry point edits go to the delegate's array, so the delegate's notifications fire and the
     * delegate keeps the change.
     */
    public void addEntryPoint(NdDeployRulesServiceEntryPointConfig a)
    {
        getDelegateRuleService().addEntryPoint(a);
    }
    public void addEntryPoint(String entryPointName, String srlName, String srlReturnType, String[] arguments)
    {
        getDelegateRuleService().addEntryPoint(entryPointName, srlName, srlReturnType, arguments);
    }

    public NdDeployRulesServiceEntryPointConfig[] getEntryPoint()
    {
        return getDelegateRuleService().getEntryPoint();

    }
    public NdDeployRulesServiceEntryPointConfig getEntryPoint(String entryPointId)
            throws NdConfigurationException
    {
        return getDelegateRuleService().getEntryPoint(entryPointId);
    }
    public NdDeployRulesServiceEntryPointConfig getEntryPoint(int index)
    {
        return getDelegateRuleService().getEntryPoint(index);
    }

    public NdDeployRulesServiceEntryPointConfig[] getEntryPoints()
    {
        return getDelegateRuleService().getEntryPoints();
    }

    public void removeEntryPoint(String entryPointName)
    {
        getDelegateRuleService().removeEntryPoint(entryPointName);
    }

    public void setEntryPoint(NdDeployRulesServiceEntryPointConfig[] o)
    {
        getDelegateRuleService().setEntryPoint(o);
    }
    public void setEntryPoint(int index, NdDeployRulesServiceEntryPointConfig o)
    {
        getDelegateRuleService().setEntryPoint(index, o);
    }

    /**
     * Copies into the delegate, not into this wrapper.
     */
    public void copyFrom(NdConfigDefinition src)
            throws NdConfigurationException
    {
        getDelegate().copyFrom(src);
    }

    public NdConfigDefinition createCopy() throws NdConfigurationException
    {
        // super.createCopy builds a plain definition filled through this wrapper's getters, so
        // entry points come from the delegate. The current context must be an
        // NdDeploymentConfigDefaultsContext, or the cast below throws.
        NdRuleServiceDefinition baseAdapter = (NdRuleServiceDefinition) super.createCopy();
        NdDeploymentConfigDefaultsContext defaultsContext =
            (NdDeploymentConfigDefaultsContext) getDefaultsContext();

        NdRuleServiceDefinition copy = baseAdapter.createWithDefaults(null);
        // The context is replaced with one bound to the copy that keeps the environment manager,
        // repository connection, deployment definition and system definition.
        copy.setDefaultsContext(new NdConfigDefaultsContextImpl(
                                    defaultsContext.getEnvironmentMgr(),
                                    defaultsContext.getRepositoryConnection(),
                                    copy,
                                    defaultsContext.getDeploymentDefinition(),
                                    defaultsContext.getSystemDefinition()));
        return copy;
    }
}
