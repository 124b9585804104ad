/*
 * Registers itself with the javax.rules provider manager when the class loads, then lazily creates
 * and caches one rule administrator and one rule runtime. The runtime is wired to the same
 * administrator instance that getRuleAdministrator returns, so sets registered through that
 * administrator are found by sessions the runtime creates. Both objects are built reflectively
 * from class-name constants, and every reflection failure surfaces as a ConfigurationException.
 */
package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.server.deploy.javax.rules.admin.NdRuleAdministrator;
import com.quarilix.util.NdWrappedRuntimeException;

import javax.rules.ConfigurationException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.admin.RuleAdministrator;

public class NdRuleServiceProvider extends RuleServiceProvider {
	private NdRuleRuntime ruleRuntime;
	private NdRuleAdministrator ruleAdministrator;

	/**
	 * URI under which the manager stores this provider; clients pass the same string to the
	 * manager to obtain it.
	 */
	private static final String RULES_PACKAGE = "com.quarilix.server.deploy.javax.rules";
	private static final String RULE_RUNTIME_CLASS_NAME = "com.quarilix.server.deploy.javax.rules.base.NdRuleRuntime";
	private static final String RULE_ADMINISTRATOR_CLASS_NAME = "com.quarilix.server.deploy.javax.rules.admin.NdRuleAdministrator";

	// cached class reference of this provider, resolved on first use
	static Class ruleServiceProviderClass;

	// registers this provider with the manager under the rules package URI
	static {
		try {
			// A registration failure is rethrown unchecked, so initialization of this class fails
			// with it.
			RuleServiceProviderManager.registerRuleServiceProvider(RULES_PACKAGE, ruleServiceProviderClass != null ? ruleServiceProviderClass : (ruleServiceProviderClass = classForName(
			    "com.quarilix.server.deploy.javax.rules.base.NdRuleServiceProvider")));
		} catch(ConfigurationException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// The checked exception becomes an unchecked Error, so the static block's expression
			// needs no handler for it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Synchronized, so concurrent first calls create only one administrator; later calls return
	 * the cached instance.
	 */
	public synchronized RuleAdministrator getRuleAdministrator() throws ConfigurationException {
		try {
			if(ruleAdministrator == null) {
				ruleAdministrator = (NdRuleAdministrator) RuleServiceProvider.createInstance(RULE_ADMINISTRATOR_CLASS_NAME);
			}
		} catch(ClassNotFoundException e) {
			// All three reflection failures map to the same message key and keep the original
			// exception as the cause.
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		} catch(InstantiationException e) {
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		} catch(IllegalAccessException e) {
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		}
		return ruleAdministrator;
	}

	public RuleRuntime getRuleRuntime() throws ConfigurationException {
		try {
			// Created once. It receives the shared administrator, which is created here if
			// getRuleAdministrator has not been called yet.
			if(ruleRuntime == null) {
				NdRuleAdministrator administrator = (NdRuleAdministrator) getRuleAdministrator();
				// Built by class name, then given the administrator before the next call can see
				// the cached field filled in.
				ruleRuntime = (NdRuleRuntime) RuleServiceProvider.createInstance(RULE_RUNTIME_CLASS_NAME);
				ruleRuntime.setRuleAdministrator(administrator);
			}
		} catch(ClassNotFoundException e) {
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		} catch(InstantiationException e) {
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		} catch(IllegalAccessException e) {
			throw new ConfigurationException(NdStrings.getString("RuleRuntimeFailed"), e);
		}
		return ruleRuntime;
	}
}
