/*
 * Signals an invalid configuration property. The message comes from localized resource keys
 * through NdStrings; the one-argument form names only the property, and the others add the value.
 */
package com.quarilix.server.deploygen;

import com.quarilix.dynobj.xml.NdConfigurationException;

public class NdInvalidConfigPropertyException extends NdConfigurationException {
    public NdInvalidConfigPropertyException(String propertyName) {
        super(NdStrings.formatOne("InvalidConfigurationProperty", propertyName));
    }

    public NdInvalidConfigPropertyException(String propertyName, String propertyValue) {
        super(NdStrings.formatTwo("InvalidConfigurationPropertyValue", propertyName, propertyValue));
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    public NdInvalidConfigPropertyException(String propertyName, String propertyValue, Exception cause) {
        super(NdStrings.formatTwo("InvalidConfigurationPropertyValue", propertyName, propertyValue), cause);
    }
}
