/*
 * Holds the SRL settings of one rules service entry point: mapping class names, invocation and
 * result functionals, argument and result object factories, two mapping flags and a deployment
 * result type. The accessors are plain field reads and writes with no checks. copyFrom and
 * createCopy duplicate a config by passing every reference across, so a copy shares its mapping
 * array and factory objects with the source.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.config.NdServiceEntryPointConfig;

public class NdDeployRulesServiceEntryPointConfig extends NdServiceEntryPointConfig {

	public NdDeployRulesServiceEntryPointConfig() {
		// The empty string is the default entry point name.
		this("");
	}

	public NdDeployRulesServiceEntryPointConfig(String aName) {
		super(aName);
	}

	public void copyFrom(NdDeployRulesServiceEntryPointConfig anOther) throws NdConfigurationException {
		// Copies SRL settings only; the name and entry point id of this config are left untouched.
		setAlwaysMapObjectsForDefaultModeRuleSets(anOther.getAlwaysMapObjectsForDefaultModeRuleSets());
		setAlwaysMapPostedObjects(anOther.getAlwaysMapPostedObjects());
		setSrlArgumentsObjectFactory(anOther.getSrlArgumentsObjectFactory());
		setSrlInvocationFunctional(anOther.getSrlInvocationFunctional());
		setSrlMappingArgumentsObjectFactory(anOther.getSrlMappingArgumentsObjectFactory());
		// The array reference itself is taken, so a later setSrlMappingClass(i, v) on either
		// config changes both.
		setSrlMappingClass(anOther.getSrlMappingClass());
		setSrlResultExtractorFunctional(anOther.getSrlResultExtractorFunctional());
		setSrlResultObjectFactory(anOther.getSrlResultObjectFactory());
		setDeploymentResultType(anOther.getDeploymentResultType());
	}

	public NdDeployRulesServiceEntryPointConfig createCopy() throws NdConfigurationException {
		NdDeployRulesServiceEntryPointConfig theCopy = new NdDeployRulesServiceEntryPointConfig();
		// The entry point id is set separately because copyFrom does not carry it; the copy's name
		// stays the empty string from the default constructor.
		theCopy.setEntryPointId(getEntryPointId());
		theCopy.copyFrom(this);
		return theCopy;
	}

	public String getSrlMappingClass(int theIndex) {
		// Throws if no array has been set or if theIndex is outside it; the array is never grown.
		return srlMappingClass[theIndex];
	}

	public void setSrlMappingClass(int theIndex, String aValue) {
		srlMappingClass[theIndex] = aValue;
	}

	public String[] getSrlMappingClass() {
		return srlMappingClass;
	}

	public void setSrlMappingClass(String[] aValue) {
		srlMappingClass = aValue;
	}

	public NdSrlArgumentsObjectFactory getSrlArgumentsObjectFactory() {
		return srlArgumentsObjectFactory;
	}

	public void setSrlArgumentsObjectFactory(NdSrlArgumentsObjectFactory aValue) {
		srlArgumentsObjectFactory = aValue;
	}

	public void setSrlResultExtractorFunctional(NdSrlFunctional aValue) {
		srlResultExtractorFunctional = aValue;
	}

	public NdSrlFunctional getSrlResultExtractorFunctional() {
		return srlResultExtractorFunctional;
	}

	public NdSrlResultObjectFactory getSrlResultObjectFactory() {
		return srlResultObjectFactory;
	}

	public void setSrlResultObjectFactory(NdSrlResultObjectFactory aValue) {
		srlResultObjectFactory = aValue;
	}

	public NdSrlInvocationFunctional getSrlInvocationFunctional() {
		return srlInvocationFunctional;
	}

	public void setSrlInvocationFunctional(NdSrlInvocationFunctional aValue) {
		srlInvocationFunctional = aValue;
	}

	public void setAlwaysMapPostedObjects(boolean aValue) {
		alwaysMapPostedObjects = aValue;
	}

	public boolean getAlwaysMapPostedObjects() {
		return alwaysMapPostedObjects;
	}

	public void setAlwaysMapObjectsForDefaultModeRuleSets(boolean aValue) {
		alwaysMapObjectsForDefaultModeRuleSets = aValue;
	}

	public boolean getAlwaysMapObjectsForDefaultModeRuleSets() {
		return alwaysMapObjectsForDefaultModeRuleSets;
	}

	public NdSrlArgumentsObjectFactory getSrlMappingArgumentsObjectFactory() {
		return srlMappingArgumentsObjectFactory;
	}

	public void setSrlMappingArgumentsObjectFactory(NdSrlArgumentsObjectFactory aValue) {
		srlMappingArgumentsObjectFactory = aValue;
	}

	public String getDeploymentResultType() {
		return deploymentResultType;
	}

	public void setDeploymentResultType(String aValue) {
		deploymentResultType = aValue;
	}
	/**
	 * Null until set; the indexed accessors need it to be present and long enough.
	 */
	private String[] srlMappingClass;
	private NdSrlInvocationFunctional srlInvocationFunctional;
	private NdSrlFunctional srlResultExtractorFunctional;
	private NdSrlArgumentsObjectFactory srlArgumentsObjectFactory;
	private NdSrlArgumentsObjectFactory srlMappingArgumentsObjectFactory;
	private NdSrlResultObjectFactory srlResultObjectFactory;
	/**
	 * Both flags default to false.
	 */
	private boolean alwaysMapPostedObjects;
	private boolean alwaysMapObjectsForDefaultModeRuleSets;
	private String deploymentResultType;
}
