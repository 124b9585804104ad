/*
 * Wraps a raw NdSystemDefinition in a view that resolves unset attributes through one shared chain
 * of defaults: first the defaults of the definition's own deployment environment, then the common
 * system defaults. Writes made through copyFrom go to the wrapped raw definition, while the option
 * objects and environment settings are returned as defaults views built from the raw definition's
 * objects. A defaults context supplies the system definition used to pick the environment; when
 * none is given, the view points the context at itself.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdSystemDefinitionCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

/**
 * System definition with defaults.
 */
class NdSystemDefinitionWithDefaults extends NdSystemDefinition {

    /**
     * Static, so one chain serves every view; it holds no per-view state and takes the system
     * definition from the context passed to each lookup.
     */
    private static final NdConfigDefinitionDefaults systemDefaults = new NdChainedConfigDefinitionDefaults() {
        private final NdConfigDefinitionDefaults commonDefaults = new NdSystemDefinitionCommonDefaults();
        protected NdConfigDefinitionDefaults getFallbackDefaults(final String attrName, final NdConfigDefaultsContext dCtx) {
            // If attribute is not in environment-specific defaults, use Deployment-common defaults:
            return commonDefaults;
        }

        // Needs a deployment defaults context, since any other context type fails the cast.
        // Returns null when the context has no system definition or that definition names no
        // environment.
        protected NdConfigDefinitionDefaults getPrimaryDefaults(final String attrName, final NdConfigDefaultsContext dCtx) {
            // DEPLOYMENT_ENVIRONMENT attribute is special because it is what defines the environment.
            if (DEPLOYMENT_ENVIRONMENT.equals(attrName)) {
                return null;
            } else {
                final NdSystemDefinition systemDef = ((NdDeploymentConfigDefaultsContext) dCtx).getSystemDefinition();
                if(systemDef!=null) {
                    final NdDeploymentEnvironment env = systemDef.getDeploymentEnvironmentEnum();
                    return env==null? null: env.getSystemDefinitionDefaults();
                }
                return null;
            }
        }
    };

    /**
     * Built on first request from the raw definition's options and then reused, so the defaults
     * context current at that first call stays in effect for them; the remote debugging field
     * below works the same way.
     */
    private NdDeploymentManagerSystemOptions defaultedDeploymentManagerOptions;

    private NdRemoteDebuggingSystemOptions defaultedRemoteDebuggingOptions;

    /**
     * Instantiates a new system definition with defaults.
     *
     * @param environmentMgr Environment manager.
     * @param sysDef         Raw system definition.
     * @param dCtx           Context that provides all of the data necessary to compute defaults for this object.
     */
    NdSystemDefinitionWithDefaults(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition sysDef,
                                   NdConfigDefaultsContext dCtx) {
        // The raw definition is passed as the original, so NdSystemDefinition's constructor skips
        // initResource for this view.
        super(environmentMgr, sysDef);
        // A null context is replaced by one whose system definition is this view, so environment
        // defaults come from this view's own deployment environment.
        setDefaultsContext((dCtx != null) ? dCtx :
                new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, null, this));
        setDefaults(systemDefaults);
    }

    /**
     * Updates the defaults context and returns this definition.
     */
    public NdSystemDefinition createWithDefaults(NdConfigDefaultsContext ddContext) {
        // Returns this rather than wrapping again, so repeated calls do not stack views; only the
        // context changes.
        setDefaultsContext((ddContext != null) ? ddContext :
                new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, null, this));
        return this;
    }

    private NdSystemDefinition getDelegateSystemDefinition() {
        return (NdSystemDefinition) getDelegate();
    }

    /**
     * Returns the deployment-manager-specific options with defaults for this system definition. 
     */
    public NdDeploymentManagerSystemOptions getDeploymentManagerSystemOptions() {
        if (defaultedDeploymentManagerOptions == null) {
            defaultedDeploymentManagerOptions = getDelegateSystemDefinition().getDeploymentManagerSystemOptions().withDefaults(this, getDefaultsContext());
        }
        return defaultedDeploymentManagerOptions;
    }

    /**
     * Returns the remote-debugger-specific options with defaults for this system definition. 
     */
    public NdRemoteDebuggingSystemOptions getRemoteDebuggingSystemOptions() {
        if (defaultedRemoteDebuggingOptions == null) {
            defaultedRemoteDebuggingOptions = getDelegateSystemDefinition().getRemoteDebuggingSystemOptions().createWithDefaults(this, getDefaultsContext());
        }
        return defaultedRemoteDebuggingOptions;
    }

    /**
     * Not cached: each call wraps the raw settings in a new defaults view, after the raw
     * definition rebuilds them if its dirty flag is set. Null raw settings give null.
     */
    public NdSystemEnvironmentSettings getEnvironmentSettings() throws NdConfigurationException {
        final NdSystemEnvironmentSettings rawEnvSettings = getDelegateSystemDefinition().getEnvironmentSettings();
        return rawEnvSettings == null ? null : rawEnvSettings.createSettingsWithDefaults(this, getDefaultsContext());
    }

    NdSystemDefinition getUnderlyingDefinition(){
        return getDelegateSystemDefinition();
    }

    /**
     * Writes go to the wrapped definition, so copied values land on the raw attributes rather than
     * in this view.
     */
    public void copyFrom(NdConfigDefinition definition) throws NdConfigurationException {
        getDelegate().copyFrom(definition);
    }

    /**
     * The inherited createCopy builds a plain definition and fills it by reading this view, then
     * the copy is wrapped in its own view. The new context keeps the manager, repository
     * connection, rule service and deployment definition of this view's context but names the new
     * view as its system definition, so its defaults resolve against the copy. This view's context
     * must be a deployment defaults context.
     */
    public NdConfigDefinition createCopy() throws NdConfigurationException {
        // Copy actual attributes
        final NdSystemDefinition sysDef = (NdSystemDefinition) super.createCopy();
        // Copy defaults context with "withDefaults" version of copy
        final NdDeploymentConfigDefaultsContext dCtx = (NdDeploymentConfigDefaultsContext) getDefaultsContext();
        final NdSystemDefinition sysDefWithDefaults = sysDef.createWithDefaults(null);
        sysDefWithDefaults.setDefaultsContext(new NdConfigDefaultsContextImpl( dCtx.getEnvironmentMgr(),
                                                                dCtx.getRepositoryConnection(),
                                                                              dCtx.getRuleServiceDefinition(),
                                                              dCtx.getDeploymentDefinition(),
                                                              sysDefWithDefaults));
        return sysDefWithDefaults;
    }

}
