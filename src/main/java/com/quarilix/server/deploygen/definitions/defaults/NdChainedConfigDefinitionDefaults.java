/*
 * Abstract defaults source that merges two other sources for each property. Subclasses return a
 * primary and a fallback source for each key, and either may be null. Every query asks the primary
 * first and consults the fallback only when the primary gives no answer.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;

public abstract class NdChainedConfigDefinitionDefaults extends NdConfigDefinitionDefaultsImpl {
	public NdChainedConfigDefinitionDefaults() {
	}

	protected abstract NdConfigDefinitionDefaults getFallbackDefaults(String key, NdConfigDefaultsContext context);
	
	protected abstract NdConfigDefinitionDefaults getPrimaryDefaults(String key, NdConfigDefaultsContext context);
	
	/**
	 * Example: if the primary and the fallback both yield null but the valid values are
	 * {"true","false"}, the result is "true". A value from the primary wins even when it is not
	 * among the valid values.
	 */
	@Override
	public String getDefaultValue(String key, NdConfigDefaultsContext context) {
		NdConfigDefinitionDefaults defaults = getPrimaryDefaults(key, context);
		String defaultValue = defaults == null ? null : defaults.getDefaultValue(key, context);
		
		if (defaultValue == null) {
			defaults = getFallbackDefaults(key, context);
			defaultValue = defaults == null ? null : defaults.getDefaultValue(key, context);
		}
		if (defaultValue == null) {
        	String[] validValues = getValidValues(key, context);
        	if (validValues != null && validValues.length > 0)
        		defaultValue = validValues[0];
        }
        
		return defaultValue;
	}
	
	/**
	 * A non-null array from the primary is returned even when it is empty, so an empty primary
	 * list hides the fallback's list.
	 */
	@Override
	public String[] getValidValues(String key, NdConfigDefaultsContext context) {
		NdConfigDefinitionDefaults defaults = getPrimaryDefaults(key, context);
		String[] validValues = defaults == null ? null : defaults.getValidValues(key, context);
		if (validValues != null)
			return validValues;
		
		defaults = getFallbackDefaults(key, context);
		validValues = defaults == null ? null : defaults.getValidValues(key, context);
		return validValues;
	}
	
	/**
	 * Null valid values accept anything. Otherwise the value must equal one of them exactly, so a
	 * null value or a different letter case throws.
	 */
	@Override
	public void validate(String key, String value, NdConfigDefaultsContext context) throws NdInvalidConfigPropertyException {
		String[] validValues = getValidValues(key, context);
		if (validValues != null) {
			for (int i = 0; i < validValues.length; i++)
				if (validValues[i].equals(value))
					return;
			throw new NdInvalidConfigPropertyException(key, value);
		}
	}
	
	/**
	 * Unlike uses, this never returns null: when neither source decides, the property counts as
	 * required.
	 */
	@Override
	public Boolean requiresValue(String key, NdConfigDefaultsContext context) {
		NdConfigDefinitionDefaults defaults = getPrimaryDefaults(key, context);
		Boolean requiresValue = defaults == null ? null : defaults.requiresValue(key, context);
		if (requiresValue == null) {
			defaults = getFallbackDefaults(key, context);
			requiresValue = defaults == null ? null : defaults.requiresValue(key, context);
		}
		// The default for the default context is to indicate this is required...
        return requiresValue == null ? Boolean.TRUE : requiresValue;
	}
	
	@Override
	public Boolean uses(String key, NdConfigDefaultsContext context) {
		NdConfigDefinitionDefaults defaults = getPrimaryDefaults(key, context);
		Boolean uses = defaults == null ? null : defaults.uses(key, context);
		if (uses == null) {
			defaults = getFallbackDefaults(key, context);
			uses = defaults == null ? null : defaults.uses(key, context);
		}
		return uses;
	}

}
