/*
 * Wraps a deployment manager options object in a view that carries a chained defaults source. The
 * primary source is the deployment manager defaults of the environment named by the deployment
 * definition in the defaults context. The fallback is a common deployment manager defaults object.
 * The constructor hands the wrapped options to the superclass as delegate, then installs a
 * defaults context and the shared chain. Copies go to the delegate, and asking this wrapper for a
 * defaults view returns the wrapper itself, so layers never stack.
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

class NdDeploymentManagerOptionsWithDefaults extends NdDeploymentManagerOptions
{
    /**
     * One static chain serves every wrapper. It keeps no per-instance state, and each call reads
     * the environment from the context passed in.
     */
    private final static NdConfigDefinitionDefaults deploymentManagerDefaults = new NdChainedConfigDefinitionDefaults()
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
            // The cast requires the context to be an NdDeploymentConfigDefaultsContext; any other
            // kind fails here with a ClassCastException.
            NdDeploymentDefinition deploymentDefinition = ((NdDeploymentConfigDefaultsContext)context).getDeploymentDefinition();
            NdDeploymentEnvironment deploymentEnvironment = deploymentDefinition == null ? null : deploymentDefinition.getDeploymentEnvironmentEnum();
            // Yields null when the context holds no deployment definition or the definition has no
            // environment enum.
            return deploymentEnvironment == null ? null : deploymentEnvironment.getDeploymentManagerDefaults();
        }
    };

    NdDeploymentManagerOptionsWithDefaults(NdDeploymentEnvironmentMgr envMgr, NdDeploymentDefinition deploymentDefinition,
                                           NdDeploymentManagerOptions delegate, NdConfigDefaultsContext defaultsContext)
    {
        super(envMgr, deploymentDefinition, delegate);
        // A caller-supplied context wins; otherwise one is built around this deployment
        // definition, with the other two slots null.
        setDefaultsContext(defaultsContext != null ? defaultsContext :
                            new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, deploymentDefinition, null));
        setDefaults(deploymentManagerDefaults);
    }

    @Override
    NdDeploymentManagerOptions createWithDefaults(NdDeploymentDefinition deploymentDefinition, NdConfigDefaultsContext defaultsContext)
    {
        return this;
    }

    @Override
    public void copyFrom(NdConfigDefinition template) throws NdConfigurationException
    {
        // Writes go to the wrapped options rather than to this wrapper.
        getDelegate().copyFrom(template);
    }
}
