/*
 * Bundles four sub-generators built from the same project and definitions: sub-config, deployment
 * manager, server config and environment details. The constructor builds them in that order,
 * calling the protected create methods so subclasses can swap in their own sub-config, server and
 * environment-details generators; the deployment manager generator is always the base type.
 * Callers read the prebuilt generators through the getters.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromProject;

public class NdConfigGenerator {
	
	private NdSubConfigGenerator subConfigGenerator;
	private NdDeploymentManagerConfigGenerator deploymentManagerConfigGenerator;
	private NdServerConfigGenerator serverConfigGenerator;
	private NdDeploymentEnvironmentDetailsGenerator environmentDetailsGenerator;
	

	/**
	 * Overrides of the create methods run during this constructor, before any subclass fields are
	 * assigned, so they should rely only on their arguments.
	 */
	public NdConfigGenerator(NdPromProject project, NdRuleServiceDefinition serviceDefn, NdDeploymentDefinition deploymentDefn, NdSystemDefinition systemDefn){
		subConfigGenerator = createSubConfigGenerator(deploymentDefn, systemDefn);
		deploymentManagerConfigGenerator = new NdDeploymentManagerConfigGenerator(deploymentDefn, systemDefn);
		serverConfigGenerator = createServerConfigGenerator(project, serviceDefn, deploymentDefn, systemDefn);
		environmentDetailsGenerator = createDeploymentEnvironmentDetails(deploymentDefn, systemDefn);
	}
	
	protected NdDeploymentEnvironmentDetailsGenerator createDeploymentEnvironmentDetails(NdDeploymentDefinition deploymentDefn, NdSystemDefinition systemDefn){
		return new NdDeploymentEnvironmentDetailsGenerator(deploymentDefn, systemDefn);
	}
	
	/**
	 * The only factory that is also given the project and the service definition.
	 */
	protected NdServerConfigGenerator createServerConfigGenerator(NdPromProject project, NdRuleServiceDefinition serviceDefn, NdDeploymentDefinition deploymentDefn, NdSystemDefinition systemDefn){
		return new NdServerConfigGenerator(project, serviceDefn, deploymentDefn, systemDefn);
	}

	protected NdSubConfigGenerator createSubConfigGenerator(NdDeploymentDefinition deploymentDefn, NdSystemDefinition systemDefn){
		return new NdSubConfigGenerator(deploymentDefn, systemDefn);
	}

	public NdDeploymentEnvironmentDetailsGenerator getEnvironmentDetailsGenerator() {
		return environmentDetailsGenerator;
	}

	public NdSubConfigGenerator getSubConfigGenerator() {
		return subConfigGenerator;
	}

	public NdDeploymentManagerConfigGenerator getDeploymentManagerConfigGenerator() {
		return deploymentManagerConfigGenerator;
	}

	public NdServerConfigGenerator getServerConfigGenerator() {
		return serverConfigGenerator;
	}
}
