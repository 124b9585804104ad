/*
 * Wraps an NdRemoteDebuggingSystemOptions delegate and attaches a defaults chain for resolving its
 * values. The primary source is the remote-debugging defaults of the system definition's
 * deployment environment, and the fallback is NdRemoteDebuggingCommonDefaults. The constructor
 * builds a defaults context from the system definition when none is given. copyFrom is forwarded
 * to the delegate, and createWithDefaults returns the wrapper itself, so it is never wrapped a
 * second time.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdRemoteDebuggingCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdRemoteDebuggingSystemOptionsWithDefaults extends NdRemoteDebuggingSystemOptions {
    /**
     * One static chain is shared by every wrapper; only the context passed in per lookup differs.
     */
    private static final NdConfigDefinitionDefaults DEFAULTS = new NdChainedConfigDefinitionDefaults() {
        private final NdConfigDefinitionDefaults fallbackDefaults = new NdRemoteDebuggingCommonDefaults();
        
        @Override
        protected NdConfigDefinitionDefaults getFallbackDefaults(
                String property,
                NdConfigDefaultsContext context)
        {
            // The same common defaults serve as fallback for every property and context.
            return fallbackDefaults;
        }

        @Override
        protected NdConfigDefinitionDefaults getPrimaryDefaults(String property,
                                                                NdConfigDefaultsContext context)
        {
            // The context must be an NdDeploymentConfigDefaultsContext, or this cast throws
            // ClassCastException.
            NdSystemDefinition sysDef = 
                ((NdDeploymentConfigDefaultsContext)context).getSystemDefinition();
            NdDeploymentEnvironment env = (sysDef == null) ? null : sysDef.getDeploymentEnvironmentEnum();
            // Gives null when the context has no system definition or that definition has no
            // deployment environment.
            return (env == null) ? null : env.getRemoteDebuggingDefaults();
        }
    };
    
    NdRemoteDebuggingSystemOptionsWithDefaults(NdDeploymentEnvironmentMgr envMgr,
            NdSystemDefinition sysDef,
            NdRemoteDebuggingSystemOptions delegate,
            NdConfigDefaultsContext defaultsContext)    
    {
        super(envMgr, sysDef, delegate);
        // Without a supplied context, a new one is built from the environment manager and sysDef,
        // with its two other arguments null.
        setDefaultsContext(
            (defaultsContext == null) ? 
                new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, null, sysDef) :
                defaultsContext);
        setDefaults(DEFAULTS);
    }

    @Override
    NdRemoteDebuggingSystemOptions createWithDefaults(NdSystemDefinition sysDef,
            NdConfigDefaultsContext context)
    {
        return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition delegate)
            throws NdConfigurationException
    {
        // Copies into the wrapped delegate instead of running the superclass copy on this object.
        getDelegate().copyFrom(delegate);
    }
}
