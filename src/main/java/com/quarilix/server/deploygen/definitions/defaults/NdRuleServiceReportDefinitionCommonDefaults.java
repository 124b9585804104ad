/*
 * Defaults for rule service report attributes: fixed SRL entities are left out and the
 * cross-reference report is on, both as boolean strings. Other attributes defer to the superclass,
 * and every attribute counts as used.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public class NdRuleServiceReportDefinitionCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
    private static final String defaultIncludeFixedSrlEntities = Boolean.FALSE.toString();
    private static final String defaultEnableCrossRefReport = Boolean.TRUE.toString();
    
	public NdRuleServiceReportDefinitionCommonDefaults() {}
	
    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
    {
        // val stays null for any other name, which routes the lookup to the superclass.
        String val = null;
        if ("includeFixedSrlEntities".equals(attrName)) {
        	val = defaultIncludeFixedSrlEntities;
        }
        else if("enableCrossRefReport".equals(attrName)) {
            val = defaultEnableCrossRefReport;
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);
        
        return val;
    }

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        return Boolean.TRUE;
    }
}
