/*
 * Wraps an NdDeploymentDefinition delegate and installs a chained defaults source plus a defaults
 * context. The chain asks the delegate's deployment environment for its deployment defaults first,
 * then falls back to a shared set of common defaults. The wrapper builds no children of its own:
 * each child getter, on its first call, builds a defaults-aware version of the delegate's child,
 * parented to this wrapper and sharing its context, and caches it. copyFrom writes into the
 * delegate, while createCopy returns a new wrapper around a plain copy.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentDefinitionCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdDeploymentDefinitionWithDefaults extends NdDeploymentDefinition {
    /**
     * Lazily built child wrappers, null until their getter is first called. They are never
     * rebuilt, so they keep the context that was current at that first call.
     */
    private NdCodeGenerationOptions codeGenerationOptions2;
    private NdDeploymentManagerOptions deploymentManagerOptions2;
    private NdRemoteDebuggingOptions remoteDebuggingOptions2;

    /**
     * Static, so every wrapper shares this one chain and its single common-defaults instance.
     */
    private static final NdConfigDefinitionDefaults deploymentDefaults = new NdChainedConfigDefinitionDefaults() {
        private final NdConfigDefinitionDefaults commonDefaults = new NdDeploymentDefinitionCommonDefaults();

        // Returns null for the deploymentEnvironment property itself, because finding the primary
        // defaults requires reading that property. For other properties, the context must be an
        // NdDeploymentConfigDefaultsContext or the cast throws. The result is null when that
        // context has no definition or the definition has no environment.
        protected NdConfigDefinitionDefaults getPrimaryDefaults(String propertyName, NdConfigDefaultsContext contextNdx) {
            if (NdDeploymentDefinition.DEPLOYMENT_ENVIRONMENT.equals(propertyName)) {
                // can't get the deployment environment first
                return null;
            }
            NdDeploymentDefinition definition = ((NdDeploymentConfigDefaultsContext) contextNdx).getDeploymentDefinition();
            NdDeploymentEnvironment env = definition == null ? null : definition.getDeploymentEnvironmentEnum();
            return env == null ? null : env.getDeploymentDefinitionDefaults();
        }

        protected NdConfigDefinitionDefaults getFallbackDefaults(String propertyName, NdConfigDefaultsContext contextNdx) {
            return commonDefaults;
        }
    };

    protected NdDeploymentDefinitionWithDefaults(NdDeploymentEnvironmentMgr chainMgr, NdDeploymentDefinition delegate, NdConfigDefaultsContext contextNdx) {
        super(chainMgr, delegate);
        // Without a supplied context, one is built that names this wrapper as the deployment
        // definition, so default lookups read this wrapper's own environment.
        setDefaultsContext(contextNdx != null ? contextNdx : new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, this, null));
        setDefaults(deploymentDefaults);
    }

    /**
     * Does not wrap again; it only replaces the defaults context and returns the same object.
     */
    public NdDeploymentDefinition createWithDefaults(NdConfigDefaultsContext contextNdx) {
        setDefaultsContext(contextNdx != null ? contextNdx : new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, this, null));
        return this;
    }

    private NdDeploymentDefinition getDelegateDefinition() {
        return (NdDeploymentDefinition) getDelegate();
    }

    public NdCodeGenerationOptions getCodeGenerationOptions() {
        if (codeGenerationOptions2 == null) {
            codeGenerationOptions2 = getDelegateDefinition().getCodeGenerationOptions().withDefaults(this, getDefaultsContext());
        }
        return codeGenerationOptions2;
    }

    public NdDeploymentManagerOptions getDeploymentManagerOptions() {
        if (deploymentManagerOptions2 == null) {
            deploymentManagerOptions2 = getDelegateDefinition().getDeploymentManagerOptions().createWithDefaults(this, getDefaultsContext());
        }
        return deploymentManagerOptions2;
    }

    public NdRemoteDebuggingOptions getRemoteDebuggingOptions() {
        if (remoteDebuggingOptions2 == null) {
            remoteDebuggingOptions2 = getDelegateDefinition().getRemoteDebuggingOptions().withDefaults(this, getDefaultsContext());
        }
        return remoteDebuggingOptions2;
    }

    public void copyFrom(NdConfigDefinition otherNdx) throws NdConfigurationException {
        // Writes go to the delegate, so the wrapper's view changes through it.
        getDelegate().copyFrom(otherNdx);
    }

    public NdConfigDefinition createCopy() throws NdConfigurationException {
        // super.createCopy yields a plain, non-delegating definition filled through
        // copyFrom(this). The current context must be an NdDeploymentConfigDefaultsContext for the
        // cast to succeed.
        NdDeploymentDefinition copyDefinition = (NdDeploymentDefinition) super.createCopy();
        NdDeploymentConfigDefaultsContext currentContext = (NdDeploymentConfigDefaultsContext) getDefaultsContext();
        copyDefinition = copyDefinition.createWithDefaults(null);
        // The new context keeps the current environment manager, repository connection, rule
        // service and system definitions, but names the copy as its deployment definition. This
        // keeps the copy's defaults from being resolved against this wrapper.
        copyDefinition.setDefaultsContext(new NdConfigDefaultsContextImpl(currentContext.getEnvironmentMgr(), currentContext.getRepositoryConnection(), currentContext.getRuleServiceDefinition(), copyDefinition, currentContext.getSystemDefinition()));
        return copyDefinition;
    }
}
