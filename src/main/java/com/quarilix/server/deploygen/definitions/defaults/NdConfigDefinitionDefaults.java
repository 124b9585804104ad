package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;

/**
 * Provides default values, valid values and usage information for the properties of a configuration
 * definition, resolved within a given NdConfigDefaultsContext.
 */
public interface NdConfigDefinitionDefaults
{
    /**
     * Return back a default value for the given property name. If there is no default appropriate,
     * this should return null.
     */
    String getDefaultValue(String propertyName, NdConfigDefaultsContext defaultsContext);

    /**
     * Returns back the list of valid String values for this property. If there
     * are no enumerated valid values (i.e., the input is free form text) then return null.
     */
    String[] getValidValues(String propertyName, NdConfigDefaultsContext defaultsContext);

    /**
     * Returns whether the given property is required to have a value:
     * FALSE if it is optional, TRUE if it is required. A null
     * return indicates "don't care".
     */
    Boolean requiresValue(String propertyName, NdConfigDefaultsContext defaultsContext);

    /**
     * Returns whether the given property is used: TRUE if it is used, FALSE if it is not,
     * null for "don't care".
     */
    Boolean uses(String propertyName, NdConfigDefaultsContext defaultsContext);

    /**
     * Checks that the given value is valid for the given property; raises an exception if it is not.
     */
    void validate(String propertyName, String value, NdConfigDefaultsContext defaultsContext)
        throws NdInvalidConfigPropertyException;
} /* end of NdConfigDefinitionDefaults interface */
