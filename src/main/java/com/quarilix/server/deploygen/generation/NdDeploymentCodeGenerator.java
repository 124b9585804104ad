/*
 * Defines the single operation that turns a rule service definition and a deployment definition
 * into generated deployment code written under a given code path.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.template.repository.NdRomException;

public interface NdDeploymentCodeGenerator 
{
	/**
	 * Implementations receive both definitions plus the target path, and report failures through
	 * the declared checked exceptions rather than a return value.
	 */
	void generateCode(NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, final String codePath)
			throws NdRomException, NdResourceException, NdCompilationException, NdConfigurationException;
}
