/*
 * Wraps system-level deployment manager options in a view that carries a chained defaults source.
 * The primary source is the deployment manager defaults of the environment named by the system
 * definition in the defaults context. The fallback is a common deployment manager defaults object.
 * The constructor passes the wrapped options to the superclass as delegate, then installs a
 * context and the shared chain. Copies go to the delegate, and withDefaults on the wrapper returns
 * the wrapper itself.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentManagerCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdDeploymentManagerSystemOptionsWithDefaults extends NdDeploymentManagerSystemOptions
{
    /**
     * One static chain is shared by every wrapper and reads its environment from the context on
     * each call.
     */
    private final static NdConfigDefinitionDefaults systemOptionsDefaults = new NdChainedConfigDefinitionDefaults()
    {
        private final NdConfigDefinitionDefaults commonDefaults = new NdDeploymentManagerCommonDefaults();

        @Override
        protected NdConfigDefinitionDefaults getFallbackDefaults(String rulePath, NdConfigDefaultsContext context)
        {
            return commonDefaults;
        }

        @Override
        protected NdConfigDefinitionDefaults getPrimaryDefaults(String rulePath, NdConfigDefaultsContext context)
        {
            // The cast requires an NdDeploymentConfigDefaultsContext; this chain reads the system
            // definition from it, not the deployment definition.
            NdSystemDefinition systemDefinition = ((NdDeploymentConfigDefaultsContext)context).getSystemDefinition();
            NdDeploymentEnvironment deploymentEnvironment = systemDefinition == null ? null : systemDefinition.getDeploymentEnvironmentEnum();
            // Yields null when there is no system definition or it has no environment enum.
            return deploymentEnvironment == null ? null : deploymentEnvironment.getDeploymentManagerDefaults();
        }
    };

    NdDeploymentManagerSystemOptionsWithDefaults(NdDeploymentEnvironmentMgr envMgr, NdSystemDefinition systemDefinition,
                                                 NdDeploymentManagerSystemOptions delegate, NdConfigDefaultsContext defaultsContext)
    {
        super(envMgr, systemDefinition, delegate);
        // Without a caller context, the system definition goes in the fourth slot of the new
        // context, and the two slots before it stay null.
        setDefaultsContext(defaultsContext != null ? defaultsContext
                            : new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, null, systemDefinition));
        setDefaults(systemOptionsDefaults);
    }

    @Override
    NdDeploymentManagerSystemOptions withDefaults(NdSystemDefinition delegate, NdConfigDefaultsContext defaultsContext)
    {
        return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition template) throws NdConfigurationException
    {
        // Copies land in the wrapped options, not in this wrapper.
        getDelegate().copyFrom(template);
    }
}
