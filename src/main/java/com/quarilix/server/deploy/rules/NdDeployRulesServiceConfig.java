/*
 * Holds a deployable rules service's configuration, adding session config, a deployment type and
 * its own deploy rules client context factory to the base rules service config. The base class's
 * client context factory accessors are redirected to that field, so any factory handed in is
 * converted to the deploy rules type before it is kept. useInConfig hides that property from
 * config handling.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.deploy.NdDeployServiceConfig;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.rules.NdRulesServiceConfig;

public class NdDeployRulesServiceConfig extends NdRulesServiceConfig implements NdDeployServiceConfig {

	public NdDeployRulesServiceConfig() {
		// Uses the looked-up default name, the rules agent factory class, optimization level 1 and
		// a flush interval of 0, with every path and class setting null.
		this(NdStrings.lookup("DefaultRulesServiceName"), "com.quarilix.server.rules.NdRulesServiceAgentFactory", null, null, null, null, 1, null, 0);
	}

	public NdDeployRulesServiceConfig(String aName, String aServiceAgentFactoryClass, String aServiceRulesPathBaseName, String aServiceRulesPathBasePath, String aServiceRulesPathBaseExtraClassPath, String anOptimization, int anOptimizationLevel, String aClassDir, int aFlushClassesInMS) {
		super(aName, aServiceAgentFactoryClass, aServiceRulesPathBaseName, aServiceRulesPathBasePath, aServiceRulesPathBaseExtraClassPath, anOptimization, anOptimizationLevel, aClassDir, aFlushClassesInMS);
		// With the null path from the default constructor, the new factory falls back to its
		// default client context class.
		setDeployRulesServiceClientContextFactory(new NdDeployRulesServiceClientContextFactory(aServiceRulesPathBasePath));
	}

	public NdDeployRulesServiceConfig(NdRulesServiceConfig anOther) {
		super(anOther);
		// Installs a new factory rather than copying one from anOther.
		setDeployRulesServiceClientContextFactory(new NdDeployRulesServiceClientContextFactory("com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContextFactory"));
	}

	public NdDeployRulesServiceClientContextFactory getDeployRulesServiceClientContextFactory() {
		return deployRulesServiceClientContextFactory;
	}

	public void setDeployRulesServiceClientContextFactory(NdDeployRulesServiceClientContextFactory aDeployRulesServiceClientContextFactory) {
		deployRulesServiceClientContextFactory = aDeployRulesServiceClientContextFactory;
	}

	@Override
	public NdServiceClientContextFactory getServiceClientContextFactory() {
		return getDeployRulesServiceClientContextFactory();
	}

	@Override
	public void setServiceClientContextFactory(NdServiceClientContextFactory aServiceClientContextFactory) {
		// A null argument is ignored and leaves the current factory in place.
		if(aServiceClientContextFactory != null) {
			NdDeployRulesServiceClientContextFactory theDeployRulesServiceClientContextFactory = null;
			if(!(aServiceClientContextFactory instanceof NdDeployRulesServiceClientContextFactory)) {
				// A factory of another type is wrapped by converting it through the deploy
				// factory, which gives it a fresh single entry point config.
				theDeployRulesServiceClientContextFactory = new NdDeployRulesServiceClientContextFactory(aServiceClientContextFactory);
			} else {
				// A deploy rules factory is kept as the same instance, so later changes the caller
				// makes to it show here.
				theDeployRulesServiceClientContextFactory = (NdDeployRulesServiceClientContextFactory) aServiceClientContextFactory;
			}
			setDeployRulesServiceClientContextFactory(theDeployRulesServiceClientContextFactory);
		}
	}

	@Override
	public NdDeployServiceSessionConfig getDeployServiceSessionConfig() {
		return deployServiceSessionConfig;
	}

	@Override
	public void setDeployServiceSessionConfig(NdDeployServiceSessionConfig aDeployServiceSessionConfig) {
		deployServiceSessionConfig = aDeployServiceSessionConfig;
	}

	public String getDeploymentType() {
		return deploymentType;
	}

	public void setDeploymentType(String aValue) {
		deploymentType = aValue;
	}

	@Override
	public boolean useInConfig(String anEntity) {
		boolean rc = super.useInConfig(anEntity);
		// Only serviceClientContextFactory is hidden; every other name keeps the base answer.
		if(rc && (anEntity.equals("serviceClientContextFactory"))) {
			rc = false;
		}
		return rc;
	}
	private NdDeployRulesServiceClientContextFactory deployRulesServiceClientContextFactory;
	private NdDeployServiceSessionConfig deployServiceSessionConfig;
	private String deploymentType;
}
