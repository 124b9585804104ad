/*
 * Configures how a deployed rules service builds its client contexts, keeping its SRL settings in
 * a single entry point config at index 0. Every constructor installs a one-element array holding
 * an entry point config named by the empty string. The SRL getters and setters here all forward to
 * element 0 of that array, so anyone replacing the array must keep an element at index 0. The
 * Entity-suffixed accessors translate between plain strings and factory or functional objects, and
 * useInConfig hides all of these properties from the config handling the base class would
 * otherwise apply.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.deploy.NdDeployServiceClientContextFactory;

public class NdDeployRulesServiceClientContextFactory extends NdDeployServiceClientContextFactory {

	public NdDeployRulesServiceClientContextFactory() {
		// The null cast selects the String constructor, which then substitutes the default client
		// context class.
		this((String) null);
	}

	public NdDeployRulesServiceClientContextFactory(String aClientContextFactoryClass) {
		this(aClientContextFactoryClass, new Object[0]);
	}

	public NdDeployRulesServiceClientContextFactory(String aClientContextClass, Object[] aWebDomainEventHandlers) {
		// A null class name falls back to the mapper rules client context class; any non-null
		// value, even an empty string, is used as given.
		super(aClientContextClass == null ? "com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext" : aClientContextClass, aWebDomainEventHandlers);
		// Installs the lone entry point config that every SRL accessor below reads and writes
		// through index 0.
		setDeployRulesServiceEntryPointConfig(new NdDeployRulesServiceEntryPointConfig[] {
			new NdDeployRulesServiceEntryPointConfig("")
		});
	}

	public NdDeployRulesServiceClientContextFactory(NdDeployServiceClientContextFactory anOther) {
		super(anOther);
		// Whatever entry point configs the copied factory held are replaced by one fresh, empty
		// config, so SRL settings are not carried over by this constructor.
		setDeployRulesServiceEntryPointConfig(new NdDeployRulesServiceEntryPointConfig[] {
			new NdDeployRulesServiceEntryPointConfig("")
		});
	}

	public NdDeployRulesServiceClientContextFactory(NdServiceClientContextFactory anOther) {
		// Converts a plain factory to the deploy form first so the deploy copy constructor can be
		// reused.
		this(new NdDeployServiceClientContextFactory(anOther));
	}

	public void setDeployRulesServiceEntryPointConfig(int theIndex, NdDeployRulesServiceEntryPointConfig aValue) {
		super.setServiceEntryPointConfig(theIndex, aValue);
	}

	public NdDeployRulesServiceEntryPointConfig getDeployRulesServiceEntryPointConfig(int theIndex) {
		// The cast assumes the stored entry point is of the rules type; any other type gives a
		// ClassCastException here.
		return ((NdDeployRulesServiceEntryPointConfig) super.getServiceEntryPointConfig(theIndex));
	}

	public void setDeployRulesServiceEntryPointConfig(NdDeployRulesServiceEntryPointConfig[] aValue) {
		super.setServiceEntryPointConfig(aValue);
	}

	public NdDeployRulesServiceEntryPointConfig[] getDeployRulesServiceEntryPointConfig() {
		return ((NdDeployRulesServiceEntryPointConfig[]) super.getServiceEntryPointConfig());
	}

	public String getSrlMappingClass(int theIndex) {
		// theIndex picks an element of the mapping class array inside entry point 0, not an entry
		// point.
		return getDeployRulesServiceEntryPointConfig(0).getSrlMappingClass(theIndex);
	}

	public void setSrlMappingClass(int theIndex, String aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlMappingClass(theIndex, aValue);
	}

	public String[] getSrlMappingClass() {
		return getDeployRulesServiceEntryPointConfig(0).getSrlMappingClass();
	}

	public void setSrlMappingClass(String[] aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlMappingClass(aValue);
	}

	public NdSrlArgumentsObjectFactory getSrlArgumentsObjectFactory() {
		return getDeployRulesServiceEntryPointConfig(0).getSrlArgumentsObjectFactory();
	}

	public void setSrlArgumentsObjectFactory(NdSrlArgumentsObjectFactory aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlArgumentsObjectFactory(aValue);
	}

	public void setSrlResultExtractorFunctional(NdSrlFunctional aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlResultExtractorFunctional(aValue);
	}

	public NdSrlFunctional getSrlResultExtractorFunctional() {
		return getDeployRulesServiceEntryPointConfig(0).getSrlResultExtractorFunctional();
	}

	public NdSrlResultObjectFactory getSrlResultObjectFactory() {
		return getDeployRulesServiceEntryPointConfig(0).getSrlResultObjectFactory();
	}

	public void setSrlResultObjectFactory(NdSrlResultObjectFactory aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlResultObjectFactory(aValue);
	}

	public NdSrlInvocationFunctional getSrlInvocationFunctional() {
		return getDeployRulesServiceEntryPointConfig(0).getSrlInvocationFunctional();
	}

	public void setSrlInvocationFunctional(NdSrlInvocationFunctional aValue) {
		getDeployRulesServiceEntryPointConfig(0).setSrlInvocationFunctional(aValue);
	}

	public void setAlwaysMapPostedObjects(boolean aValue) {
		getDeployRulesServiceEntryPointConfig(0).setAlwaysMapPostedObjects(aValue);
	}

	public boolean getAlwaysMapPostedObjects() {
		return getDeployRulesServiceEntryPointConfig(0).getAlwaysMapPostedObjects();
	}

	public void setSrlArgumentsDataClassEntity(String aValue) {
		// Each call builds a new factory with only its SRL class set, replacing the previous
		// factory and any other settings it held.
		NdSrlArgumentsObjectFactory theFactory = new NdSrlArgumentsObjectFactory();
		theFactory.setSrlClass(aValue);
		setSrlArgumentsObjectFactory(theFactory);
	}

	public String getSrlArgumentsDataClassEntity() {
		NdSrlArgumentsObjectFactory theFactory = getSrlArgumentsObjectFactory();
		// Returns null when no arguments factory has been set.
		return (theFactory != null ? theFactory.getSrlClass() : ((String) null));
	}

	public String getSrlMappingClassEntity(int theIndex) {
		return getSrlMappingClass(theIndex);
	}

	public void setSrlMappingClassEntity(int theIndex, String aValue) {
		setSrlMappingClass(theIndex, aValue);
	}

	public String[] getSrlMappingClassEntity() {
		return getSrlMappingClass();
	}

	public void setSrlMappingClassEntity(String[] aValue) {
		setSrlMappingClass(aValue);
	}

	public void setSrlInvocationFunctionalEntity(String aValue) {
		// Like the arguments setter, this discards any existing invocation functional and keeps
		// only the name.
		NdSrlInvocationFunctional theFunctional = new NdSrlInvocationFunctional();
		theFunctional.setSrlName(aValue);
		setSrlInvocationFunctional(theFunctional);
	}

	public String getSrlInvocationFunctionalEntity() {
		NdSrlFunctional theFunctional = getSrlInvocationFunctional();
		return (theFunctional != null ? theFunctional.getSrlName() : ((String) null));
	}

	@Override
	public boolean useInConfig(String anEntity) {
		// This can only narrow the base answer: a listed name turns true into false. For example,
		// srlMappingClass gives false, while any other name returns whatever the base class says.
		boolean rc = super.useInConfig(anEntity);
		if(rc && (anEntity.equals("serviceEntryPointConfig") || anEntity.equals("srlServiceArgs") || anEntity.equals("srlArgumentsDataClassEntity") || anEntity.equals("srlMappingClassEntity") || anEntity.equals("srlMappingClass") || anEntity.equals("srlArgumentsObjectFactory") || anEntity.equals("srlResultExtractorFunctional") || anEntity.equals("srlResultObjectFactory") || anEntity.equals("srlInvocationFunctional") || anEntity.equals("srlInvocationFunctionalEntity") || anEntity.equals("alwaysMapPostedObjects"))) {
			rc = false;
		}
		return rc;
	}
}
