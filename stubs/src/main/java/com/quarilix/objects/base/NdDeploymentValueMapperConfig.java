/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.io.Serializable;

/** Which values a deployment value mapper hands over as native Java types rather than engine types. */
public class NdDeploymentValueMapperConfig implements Serializable {
    private boolean useNativeTypesForCalendarValues;
    private boolean useNativeTypesForMoneyValues;
    private boolean useNativeTypesForPrimitiveValues;
    private boolean useNativeTypesForArrayAndAssociation;

    public NdDeploymentValueMapperConfig() {
    }

    public NdDeploymentValueMapperConfig(boolean calendarValues, boolean moneyValues, boolean primitiveValues,
            boolean arrayAndAssociation) {
        useNativeTypesForCalendarValues = calendarValues;
        useNativeTypesForMoneyValues = moneyValues;
        useNativeTypesForPrimitiveValues = primitiveValues;
        useNativeTypesForArrayAndAssociation = arrayAndAssociation;
    }

    public boolean getUseNativeTypesForCalendarValues() {
        return useNativeTypesForCalendarValues;
    }

    public void setUseNativeTypesForCalendarValues(boolean value) {
        useNativeTypesForCalendarValues = value;
    }

    public boolean getUseNativeTypesForMoneyValues() {
        return useNativeTypesForMoneyValues;
    }

    public void setUseNativeTypesForMoneyValues(boolean value) {
        useNativeTypesForMoneyValues = value;
    }

    public boolean getUseNativeTypesForPrimitiveValues() {
        return useNativeTypesForPrimitiveValues;
    }

    public void setUseNativeTypesForPrimitiveValues(boolean value) {
        useNativeTypesForPrimitiveValues = value;
    }

    public boolean getUseNativeTypesForArrayAndAssociation() {
        return useNativeTypesForArrayAndAssociation;
    }

    public void setUseNativeTypesForArrayAndAssociation(boolean value) {
        useNativeTypesForArrayAndAssociation = value;
    }
}
