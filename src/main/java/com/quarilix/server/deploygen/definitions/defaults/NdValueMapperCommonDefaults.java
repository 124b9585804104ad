/*
 * Gives the four native-type mapping flags, for arrays and associations, calendar, money and
 * primitive values, a default of "true" and limits each to the inherited TRUE_FALSE_VALUES list.
 * The default and valid-value chains list the same four names, so each flag has both a default and
 * an allowed set. Any other name goes to the superclass, and every attribute counts as used.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public class NdValueMapperCommonDefaults extends NdConfigDefinitionDefaultsImpl {

    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context) {
        String val = null;
        if ("UsingNativeTypesForArrayAndAssociation".equals(attrName)) {
            val = String.valueOf(true);
        } else if ("UsingNativeTypesForCalendarValues".equals(attrName)) {
            val = String.valueOf(true);
        } else if ("UsingNativeTypesForMoneyValues".equals(attrName)) {
            val = String.valueOf(true);
        } else if ("UsingNativeTypesForPrimitiveValues".equals(attrName)) {
            val = String.valueOf(true);
        }

        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);

        return val;
    }

    @Override
    public String[] getValidValues(String attrName, NdConfigDefaultsContext context) {
        // vals stays null for any name outside the four flags, which sends the lookup to the
        // superclass.
        String[] vals = null;
        if ("UsingNativeTypesForArrayAndAssociation".equals(attrName)) {
            vals = TRUE_FALSE_VALUES;
        } else if ("UsingNativeTypesForCalendarValues".equals(attrName)) {
            vals = TRUE_FALSE_VALUES;
        } else if ("UsingNativeTypesForMoneyValues".equals(attrName)) {
            vals = TRUE_FALSE_VALUES;
        } else if ("UsingNativeTypesForPrimitiveValues".equals(attrName)) {
            vals = TRUE_FALSE_VALUES;
        }

        //Call super() for any attributes not already set above
        if (vals == null) return super.getValidValues(attrName,context);

        return vals;
    }

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        return Boolean.TRUE;
    }

}
