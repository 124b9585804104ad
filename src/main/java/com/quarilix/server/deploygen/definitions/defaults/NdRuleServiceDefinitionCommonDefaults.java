package com.quarilix.server.deploygen.definitions.defaults;

/**
 * <p>Title: NdRuleServiceDefinitionCommonDefaults</p>
 * <p>Description: Define the default and allowed behaviors for base system deployment attributes.</p>
 */
public class NdRuleServiceDefinitionCommonDefaults extends NdConfigDefinitionDefaultsImpl
{
	//This is the common default class for the NdRuleServiceDefinitionCommonDefaults attributes.
	
    private static final String defaultMaxIterations = "1";
    private static final String defaultCobolCompatible = Boolean.FALSE.toString();
    
	public NdRuleServiceDefinitionCommonDefaults() {}
	
    @Override
    public String getDefaultValue(String attrName, NdConfigDefaultsContext context)
    {
        String val = null;
        // maxIterations defaults to "1" and cobolCompatible to "false". Every other default, and
        // all valid-value lists, come from the superclass.
        if ("maxIterations".equals(attrName)) {
        	val = defaultMaxIterations;
        }
        else if ("cobolCompatible".equals(attrName)) {
            val = defaultCobolCompatible;
        }
        
        //Call super() for any attributes not already set above
        if (val == null) return super.getDefaultValue(attrName,context);
        
        return val;
    }

    @Override
    public Boolean uses(String attrName, NdConfigDefaultsContext context) {
        // Every attribute of a rule service definition is treated as used.
        return Boolean.TRUE;
    }

    
}
