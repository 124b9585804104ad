/*
 * Wraps existing system environment settings so that unset properties can be resolved from
 * defaults. Vendor settings, the substitutions provider, substituted default values and copyFrom
 * go straight to the wrapped delegate. One static chain, shared by all instances, looks in order
 * at the substituted default of the context's system definition environment settings, then the
 * system environment defaults of that definition's deployment environment, then the common system
 * environment defaults, and last the first valid value. Each instance holds only its delegate and
 * the defaults context set in the constructor.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdSystemEnvironmentCommonDefaults;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

class NdSystemEnvironmentSettingsWithDefaults extends NdSystemEnvironmentSettings {
	private static final class EnvironmentSettingDefaults  extends NdConfigDefinitionDefaultsImpl {
		public EnvironmentSettingDefaults() {
		}
		
		@Override
	    public String getDefaultValue(String propertyName, NdConfigDefaultsContext context) {
			// A configuration error becomes null, so the chain moves on to the deployment
			// environment defaults instead of failing. The context must be an
			// NdDeploymentConfigDefaultsContext or the cast throws.
			try {
				return ((NdDeploymentConfigDefaultsContext) context).getSystemDefinition().getEnvironmentSettings().getSubstitutedDefaultValue(propertyName);
			} catch (NdConfigurationException e) {
				// No default available
				return null;
			}
		}
		
		/**
		 * Since this never returns null, the inner chain always answers TRUE and the common
		 * defaults are never asked, so every property counts as used.
		 */
		@Override
	    public Boolean uses(String propertyName, NdConfigDefaultsContext context) {
			return Boolean.TRUE;
		}
	}
	
	private final static NdConfigDefinitionDefaults systemEnvironmentDefaults = new NdChainedConfigDefinitionDefaults() {
		private final NdConfigDefinitionDefaults commonDefaults = new NdSystemEnvironmentCommonDefaults();
		
		@Override
		protected NdConfigDefinitionDefaults getFallbackDefaults(String propertyName, NdConfigDefaultsContext context) {
			return commonDefaults;
		}
		
		// A new inner chain and a new EnvironmentSettingDefaults are built on each call, so
		// nothing is cached between lookups.
		@Override
		protected NdConfigDefinitionDefaults getPrimaryDefaults(String propertyName, NdConfigDefaultsContext context) {
			// Allow looking up the default value from the specific deployment environment settings...
			return new NdChainedConfigDefinitionDefaults() {
				@Override
				protected NdConfigDefinitionDefaults getFallbackDefaults(String propertyName, NdConfigDefaultsContext context) {
					// No system definition or no deployment environment gives null, which the
					// chain treats as no answer.
					NdSystemDefinition systemDefinition = ((NdDeploymentConfigDefaultsContext) context).getSystemDefinition();
					NdDeploymentEnvironment env = systemDefinition == null ? null : systemDefinition.getDeploymentEnvironmentEnum();
					return env == null ? null : env.getSystemEnvironmentDefaults();
				}
				
				@Override
				protected NdConfigDefinitionDefaults getPrimaryDefaults(String propertyName, NdConfigDefaultsContext context) {
					return new EnvironmentSettingDefaults();
				}
			};
		}
	};
	
	protected NdSystemEnvironmentSettingsWithDefaults(NdDeploymentEnvironmentMgr environmentMgr, NdSystemDefinition systemDefinition, NdSystemEnvironmentSettings delegate,
			NdConfigDefaultsContext defaultsContext) {
		super(environmentMgr, systemDefinition, delegate);
		// Without a supplied context, one is built around the system definition alone, with no
		// rule service or deployment definition.
		setDefaultsContext(defaultsContext != null ? defaultsContext : new NdConfigDefaultsContextImpl(getEnvironmentMgr(), null, null, systemDefinition));
		setDefaults(systemEnvironmentDefaults);
	}
	
	/**
	 * Returning this stops a second layer of defaults from being stacked on an already wrapped
	 * object.
	 */
	@Override
	NdSystemEnvironmentSettings createSettingsWithDefaults(NdSystemDefinition systemDefinition, NdConfigDefaultsContext defaultsContext) {
		// Already done!
		return this;
	}
	
	private NdSystemEnvironmentSettings delegateSettings() {
		return (NdSystemEnvironmentSettings) getDelegate();
	}

	@Override
	public NdEditableDynamicConfig[] getVendorSetting() {
		return delegateSettings().getVendorSetting();
	}

	@Override
	public NdEditableDynamicConfig getVendorSetting(int vendorSettingId) {
		return delegateSettings().getVendorSetting(vendorSettingId);
	}

	@Override
	public void setSubstitutionsProvider(NdVendorSubstitutionsProvider substutionsProvider) {
		delegateSettings().setSubstitutionsProvider(substutionsProvider);
	}

	@Override
	public void setVendorSetting(int vendorSettingId, NdEditableDynamicConfig vendorSetting) {
		delegateSettings().setVendorSetting(vendorSettingId, vendorSetting);
	}

	@Override
	public void setVendorSetting(NdEditableDynamicConfig[] vendorSettings) {
		delegateSettings().setVendorSetting(vendorSettings);
	}
	
	@Override
	String getSubstitutedDefaultValue(String propertyName) {
		return delegateSettings().getSubstitutedDefaultValue(propertyName);
	}
	
	/**
	 * Copies into the delegate, so the values land on the underlying settings and not on this
	 * wrapper.
	 */
	@Override
	public void copyFrom(NdConfigDefinition other) throws NdConfigurationException {
		getDelegate().copyFrom(other);
	}
}
