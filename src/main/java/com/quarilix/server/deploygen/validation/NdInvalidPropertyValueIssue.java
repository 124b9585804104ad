/*
 * Issue reporting one property whose value is missing, malformed or outside its allowed set, tied
 * to the definition that holds it.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.server.deploygen.definitions.NdConfigDefinition;

/**
 * <p>This issue indicates that an invalid property value has been set.</p>
 */
public class NdInvalidPropertyValueIssue
    extends NdDeploymentValidationIssue
{
    private final String propertyName;
    /**
     * Object rather than String so the validator can pass Integer ports and heartbeats as well as
     * string values.
     */
    private final Object propertyValue;

    public NdInvalidPropertyValueIssue(
            NdConfigDefinition definition,
            String             propertyName,
            Object             propertyValue)
    {
        super(definition);
        this.propertyName  = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    /**
     * Null values are shown as the text null; the template receives the definition's simple class
     * name, the property name and the value.
     */
    public String getMessage() {
        final Object theVal = getPropertyValue();
        return NdStrings.formatMessage(
                "InvalidPropertyValue",
                new String[] {
                        _toString(getSource()),
                        getPropertyName(),
                        theVal == null ? "null" : theVal.toString()
                });
    }
}
