/*
 * Decorates NdValueMapperOptions with defaults. Values not set on the delegate are resolved
 * through one shared static chain that asks first the value mapper defaults of the deployment
 * environment found on the context's deployment definition, then the common value mapper defaults,
 * and then the first valid value. Writes made through copyFrom go to the delegate.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdValueMapperCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdValueMapperOptionsWithDefaults extends NdValueMapperOptions {
	private final static NdConfigDefinitionDefaults valueMapperDefaults = new NdChainedConfigDefinitionDefaults() {
		private final NdConfigDefinitionDefaults commonDefaults = new NdValueMapperCommonDefaults();
		
		@Override
		protected NdConfigDefinitionDefaults getFallbackDefaults(String propertyName, NdConfigDefaultsContext context) {
			return commonDefaults;
		}
		
		// Returns null when the context has no deployment definition or that definition has no
		// environment, so only the common defaults apply. The context built in the constructor
		// when none is given has a null deployment definition, so it always takes this path.
		@Override
		protected NdConfigDefinitionDefaults getPrimaryDefaults(String propertyName, NdConfigDefaultsContext context) {
			NdDeploymentDefinition deploymentDefinition = ((NdDeploymentConfigDefaultsContext) context).getDeploymentDefinition();
			NdDeploymentEnvironment env = deploymentDefinition == null ? null : deploymentDefinition.getDeploymentEnvironmentEnum();
			return env == null ? null : env.getValueMapperDefaults();
		}
	};
	
	NdValueMapperOptionsWithDefaults(NdDeploymentEnvironmentMgr environmentMgr, NdRuleServiceDefinition ruleServiceDefinition, NdValueMapperOptions delegate, NdConfigDefaultsContext defaultsContext) {
		super(environmentMgr, ruleServiceDefinition, delegate);
		setDefaultsContext(defaultsContext != null ? defaultsContext : new NdConfigDefaultsContextImpl(getEnvironmentMgr(), ruleServiceDefinition, null, null));
		setDefaults(valueMapperDefaults);
	}
	
	@Override
	public NdValueMapperOptions createWithDefaults(NdRuleServiceDefinition ruleServiceDefinition, NdConfigDefaultsContext defaultsContext) {
		// Already done!
		return this;
	}
	
	/**
	 * Copies into the delegate so the values are kept on the wrapped options rather than on this
	 * wrapper.
	 */
	@Override
	public void copyFrom(NdConfigDefinition other) throws NdConfigurationException {
		getDelegate().copyFrom(other);
	}
}
