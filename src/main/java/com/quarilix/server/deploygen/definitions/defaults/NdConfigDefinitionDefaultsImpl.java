/*
 * Base defaults source that specifies nothing: it has no valid values and no opinion on whether a
 * value is required or used, and its default is the first valid value. Subclasses override only
 * the questions they answer.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;

public class NdConfigDefinitionDefaultsImpl implements NdConfigDefinitionDefaults {
	/**
	 * Order matters here: a subclass that returns this array as its valid values gets "true" as
	 * its default value from getDefaultValue.
	 */
	public static final String[] TRUE_FALSE_VALUES = new String[] { Boolean.TRUE.toString(), Boolean.FALSE.toString() };
	
	@Override
    public String getDefaultValue(String key, NdConfigDefaultsContext context) {
    	String defaultValue = null;
    	String[] validValues = getValidValues(key, context);
    	if (validValues != null && validValues.length > 0) {
    		// Return the first one by default
    		defaultValue = validValues[0];
    	}
    	
    	return defaultValue;
    }
    
    @Override
    public String[] getValidValues(String key, NdConfigDefaultsContext context) {
    	// no explicit values
    	return null;
    }
    
    /**
     * With no valid values every value passes; otherwise only an exact, case-sensitive match does.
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
     * Null indicates this override does not specify
     */
    @Override
    public Boolean requiresValue(String key, NdConfigDefaultsContext context) {
        return null;
    }
    
    /**
     * Null indicates this override does not specify
     */
    @Override
    public Boolean uses(String key, NdConfigDefaultsContext context) {
        return null;
    }
}
