/*
 * Wraps code generation options so that defaults can supply values. It gives
 * NdChainedConfigDefinitionDefaults a primary source, the deployment environment's code generation
 * defaults, and a fallback source, NdCodeGenerationCommonDefaults. The constructor installs a
 * defaults context and these defaults. withDefaults and copyFrom are overridden so the wrapper
 * neither rewraps itself nor copies into its own storage.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdCodeGenerationCommonDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdCodeGenerationOptionsWithDefaults extends NdCodeGenerationOptions {

	/**
	 * One static instance serves every wrapper; its only field is the fallback defaults, and it
	 * reads the deployment definition from the context passed on each call.
	 */
	private final static NdConfigDefinitionDefaults defaults2 = new NdChainedConfigDefinitionDefaults() {

		// fall back on common code generation defaults
		private final NdConfigDefinitionDefaults fallbackDefaults = new NdCodeGenerationCommonDefaults();

		@Override
		protected NdConfigDefinitionDefaults getFallbackDefaults(final String name, final NdConfigDefaultsContext defaultsContext) {
			return fallbackDefaults;
		}

		@Override
		protected NdConfigDefinitionDefaults getPrimaryDefaults(final String name, final NdConfigDefaultsContext defaultsContext) {
			// The cast requires an NdDeploymentConfigDefaultsContext; null is returned when there
			// is no deployment definition or it has no environment.
			final NdDeploymentDefinition deploymentDefinition = ((NdDeploymentConfigDefaultsContext) defaultsContext).getDeploymentDefinition();
			final NdDeploymentEnvironment deploymentEnvironment = (deploymentDefinition == null ? null : deploymentDefinition.getDeploymentEnvironmentEnum());
			return (deploymentEnvironment == null ? null : deploymentEnvironment.getCodeGenerationDefaults());
		}
	
	};
	
	public NdCodeGenerationOptionsWithDefaults(final NdDeploymentEnvironmentMgr envMgr, final NdDeploymentDefinition parentDeploymentDefinition, final NdCodeGenerationOptions defaultDefinition, final NdConfigDefaultsContext configDefaultsContext) {
		super(envMgr, parentDeploymentDefinition, defaultDefinition);
		// When no context is supplied, one is built from the environment manager and the parent
		// deployment definition, with the other two arguments null.
		setDefaultsContext(configDefaultsContext == null ? new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, parentDeploymentDefinition, null) : configDefaultsContext);
		setDefaults(defaults2);
	}

	@Override
	NdCodeGenerationOptions withDefaults(final NdDeploymentDefinition parceltDeploymentDefinition, final NdConfigDefaultsContext defaultsContext) {
		// Already carries defaults, so it returns itself instead of wrapping again; both arguments
		// are ignored.
		return this;
	}
	
	@Override
	public void copyFrom(final NdConfigDefinition other) throws NdConfigurationException {
		// Forwards to the object returned by getDelegate instead of running the superclass copy.
		getDelegate().copyFrom(other);
	}

}
