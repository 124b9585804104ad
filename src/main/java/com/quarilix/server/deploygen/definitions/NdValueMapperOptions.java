/*
 * Holds four Boolean value mapper options, each stored and read through getBoolean and setBoolean
 * under one of the public property-name constants. An instance can be used plain, or passed
 * through createWithDefaults into a wrapper that takes it as the delegate and supplies defaults
 * for unset options. copyFrom and accept let these options take part in copying and in visitor
 * traversal of a configuration definition tree.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

public class NdValueMapperOptions extends NdDeploymentConfigDefinition {
    /**
     * These names are the keys into the underlying storage, so renaming one changes which stored
     * value the getters and setters reach.
     */
    public static  final String USING_NATIVE_TYPES_FOR_CALENDAR_VALUES = "UsingNativeTypesForCalendarValues";
	public static  final String USING_NATIVE_TYPES_FOR_MONEY_VALUES = "UsingNativeTypesForMoneyValues";
	public static  final String USING_NATIVE_TYPES_FOR_PRIMITIVE_VALUES = "UsingNativeTypesForPrimitiveValues";
	public static  final String USING_NATIVE_TYPES_FOR_ARRAY_AND_ASSOCIATION = "UsingNativeTypesForArrayAndAssociation";
	
	public NdValueMapperOptions() {
		super();
	}

    public NdValueMapperOptions(NdDeploymentEnvironmentMgr environmentMgr, NdRuleServiceDefinition ruleServiceDefinition) {
    	this(environmentMgr, ruleServiceDefinition, null);
    }

    /**
     * The defaults wrapper passes a non-null delegate here, while the public constructors pass
     * null.
     */
    protected NdValueMapperOptions(NdDeploymentEnvironmentMgr environmentMgr, NdRuleServiceDefinition ruleServiceDefinition, NdValueMapperOptions delegate) {
    	super(environmentMgr, ruleServiceDefinition, delegate);
    }
    
	/**
	 * The base copy runs first and only then is other cast to NdValueMapperOptions, so any other
	 * definition type throws ClassCastException after the base fields are already copied. Null
	 * option values are handed to the setters as they are.
	 */
	@Override
	public void copyFrom(NdConfigDefinition other) throws NdConfigurationException {
		super.copyFrom(other);
			NdValueMapperOptions othr = (NdValueMapperOptions) other;
			setUsingNativeTypesForArrayAndAssociation(othr.getUsingNativeTypesForArrayAndAssociation());
			setUsingNativeTypesForCalendarValues(othr.getUsingNativeTypesForCalendarValues());
			setUsingNativeTypesForMoneyValues(othr.getUsingNativeTypesForMoneyValues());
			setUsingNativeTypesForPrimitiveValues(othr.getUsingNativeTypesForPrimitiveValues());
	}
	
	@Override
	public void accept(NdConfigDefinitionVisitor visitor) {
		visitor.visit(this);
	}
	
	/**
	 * Builds a new wrapper on every call with this object as its delegate. The wrapper overrides
	 * this method to return itself.
	 */
	NdValueMapperOptions createWithDefaults(NdRuleServiceDefinition ruleServiceDefinition, NdConfigDefaultsContext defaultsContext) {
		return new NdValueMapperOptionsWithDefaults(getEnvironmentMgr(), ruleServiceDefinition, this, defaultsContext);
	}

	public Boolean getUsingNativeTypesForArrayAndAssociation() {
		return getBoolean(USING_NATIVE_TYPES_FOR_ARRAY_AND_ASSOCIATION);
	}

	public void setUsingNativeTypesForArrayAndAssociation(Boolean usingNativeTypesForArrayAndAssociation) {
		setBoolean(USING_NATIVE_TYPES_FOR_ARRAY_AND_ASSOCIATION, usingNativeTypesForArrayAndAssociation);
	}

	public Boolean getUsingNativeTypesForCalendarValues() {
		return getBoolean(USING_NATIVE_TYPES_FOR_CALENDAR_VALUES);
	}

	public void setUsingNativeTypesForCalendarValues(Boolean usingNativeTypesForCalendarValues) {
		setBoolean(USING_NATIVE_TYPES_FOR_CALENDAR_VALUES, usingNativeTypesForCalendarValues);
	}

	public Boolean getUsingNativeTypesForMoneyValues() {
		return getBoolean(USING_NATIVE_TYPES_FOR_MONEY_VALUES);
	}

	public void setUsingNativeTypesForMoneyValues(Boolean usingNativeTypesForMoneyValues) {
		setBoolean(USING_NATIVE_TYPES_FOR_MONEY_VALUES, usingNativeTypesForMoneyValues);
	}

	public Boolean getUsingNativeTypesForPrimitiveValues() {
		return getBoolean(USING_NATIVE_TYPES_FOR_PRIMITIVE_VALUES);
	}

	public void setUsingNativeTypesForPrimitiveValues(Boolean usingNativeTypesForPrimitiveValues) {
		setBoolean(USING_NATIVE_TYPES_FOR_PRIMITIVE_VALUES, usingNativeTypesForPrimitiveValues);
	}
}
