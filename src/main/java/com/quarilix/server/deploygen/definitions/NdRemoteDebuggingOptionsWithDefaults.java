/*
 * Wraps remote debugging options in a view that carries a chained defaults source. The primary
 * source is the remote debugging defaults of the environment named by the deployment definition in
 * the defaults context. The fallback is a common remote debugging defaults object. The constructor
 * passes the wrapped options to the superclass as delegate, then installs a context and the shared
 * chain. Copies go to the delegate, and withDefaults on the wrapper returns the wrapper itself, so
 * wrapping twice adds no layer.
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

class NdRemoteDebuggingOptionsWithDefaults extends NdRemoteDebuggingOptions {

    /**
     * One static chain is shared by every wrapper and reads its environment from the context on
     * each call.
     */
    private final static NdConfigDefinitionDefaults remoteDebuggingDefaults = new NdChainedConfigDefinitionDefaults()
    {
        private final NdConfigDefinitionDefaults commonDefaults = new NdRemoteDebuggingCommonDefaults();

        @Override
        protected NdConfigDefinitionDefaults getFallbackDefaults(String rulePath, NdConfigDefaultsContext context)
        {
            return commonDefaults;
        }

        @Override
        protected NdConfigDefinitionDefaults getPrimaryDefaults(String rulePath, NdConfigDefaultsContext context)
        {
            // The cast requires an NdDeploymentConfigDefaultsContext; any other context type
            // throws ClassCastException.
            NdDeploymentDefinition deploymentDefinition = ((NdDeploymentConfigDefaultsContext)context).getDeploymentDefinition();
            NdDeploymentEnvironment deploymentEnvironment = deploymentDefinition == null ? null : deploymentDefinition.getDeploymentEnvironmentEnum();
            // Yields null when there is no deployment definition or it has no environment enum;
            // otherwise it returns that environment's remote debugging defaults.
            return deploymentEnvironment == null ? null : deploymentEnvironment.getRemoteDebuggingDefaults();
        }
    };

    NdRemoteDebuggingOptionsWithDefaults(NdDeploymentEnvironmentMgr envMgr, NdDeploymentDefinition deploymentDefinition,
                                         NdRemoteDebuggingOptions delegate, NdConfigDefaultsContext defaultsContext)
    {
        super(envMgr, deploymentDefinition, delegate);
        // A caller-supplied context wins; otherwise one is built around this deployment
        // definition, with the other two slots null.
        setDefaultsContext(defaultsContext != null ? defaultsContext :
                            new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, deploymentDefinition, null));
        setDefaults(remoteDebuggingDefaults);
    }

    @Override
    NdRemoteDebuggingOptions withDefaults(NdDeploymentDefinition delegate, NdConfigDefaultsContext defaultsContext)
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
