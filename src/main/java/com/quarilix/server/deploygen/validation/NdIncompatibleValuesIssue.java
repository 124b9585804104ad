/*
 * Issue describing two property values, each on its own definition, that cannot be used together.
 * It keeps both definitions, property names and values, and getMessage formats them through the
 * IncompatiblePropertyValues template, showing each definition by its simple class name.
 */
package com.quarilix.server.deploygen.validation;

import com.quarilix.server.deploygen.definitions.NdConfigDefinition;

/**
 * <p>This issue indicates that parameters have been set which are
 * incompatible</p>
 */
public class NdIncompatibleValuesIssue
    extends NdDeploymentValidationIssue
{
    private final NdConfigDefinition firstConfigDefinition;
    private final String             firstPropertyName;
    private final String             firstPropValue;
    private final NdConfigDefinition secondConfigDefinition;
    private final String             secondPropertyName;
    private final String             secondPropValue;

    /**
     * Calls the no-argument base constructor, so getSource returns null; the validator passes
     * either property names or localized labels as the names, and values are stored as given,
     * including null.
     */
    public NdIncompatibleValuesIssue(
            NdConfigDefinition firstDefinition,
            String             firstPropertyName,
            String             firstPropValue,
            NdConfigDefinition secondDefinition,
            String             secondPropertyName,
            String             secondPropValue)
    {
        this.firstConfigDefinition = firstDefinition;
        this.firstPropertyName  = firstPropertyName;
        this.firstPropValue     = firstPropValue;
        this.secondConfigDefinition = secondDefinition;
        this.secondPropertyName = secondPropertyName;
        this.secondPropValue    = secondPropValue;
    }

    public NdConfigDefinition getFirstConfigDefinition()
    {
        return firstConfigDefinition;
    }

    public NdConfigDefinition getSecondConfigDefinition()
    {
        return secondConfigDefinition;
    }

    public String getFirstPropertyName()
    {
        return firstPropertyName;
    }

    public String getSecondPropertyName()
    {
        return secondPropertyName;
    }

    public String getFirstPropValue()
    {
        return firstPropValue;
    }

    public String getSecondPropValue()
    {
        return secondPropValue;
    }

    public String getMessage() {
        // Arguments go in first-definition, name, value, then second-definition, name, value order
        // to fill the template's placeholders; unlike NdInvalidPropertyValueIssue, values are
        // passed without converting null.
        return NdStrings.formatMessage(
                "IncompatiblePropertyValues",
                new Object[]{
                        _toString(getFirstConfigDefinition()),
                        getFirstPropertyName(),
                        getFirstPropValue(),
                        _toString(getSecondConfigDefinition()),
                        getSecondPropertyName(),
                        getSecondPropValue()
                }
        );
    }
}
