/*
 * Carries the objects a defaults lookup needs: the environment manager, an optional repository
 * connection, the rule service, deployment and system definitions, a working directory and a
 * target directory. Each definition setter stores the result of createWithDefaults(this) rather
 * than the given object. As a result, the stored definitions resolve their own defaults against
 * this same context.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

import java.io.File;

public class NdConfigDefaultsContextImpl implements NdDeploymentConfigDefaultsContext {
	private NdRuleServiceDefinition ruleServiceDefinition;
	private NdDeploymentDefinition deploymentDefinition;
	private NdSystemDefinition systemDefinition;
	private NdDeploymentEnvironmentMgr environmentMgr;
	private NdRepositoryConnection repositoryConnection;
	private File workingDir;
	private String targetDirectory;
	
	public NdConfigDefaultsContextImpl(NdDeploymentEnvironmentMgr environmentMgr, NdRuleServiceDefinition
	ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition) {
		this(environmentMgr, null, ruleServiceDefinition, deploymentDefinition, systemDefinition);
	}
	
	/**
	 * The definitions are set in the order rule service, deployment, system, and each one is
	 * wrapped while the constructor is still running. A wrapper built here therefore sees only the
	 * fields assigned before it.
	 */
	public NdConfigDefaultsContextImpl(NdDeploymentEnvironmentMgr environmentMgr, NdRepositoryConnection repositoryConnection, NdRuleServiceDefinition
	ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition) {
    		this.environmentMgr = environmentMgr;
    		this.repositoryConnection = repositoryConnection;
    		setRuleServiceDefinition(ruleServiceDefinition);
    		setDeploymentDefinition(deploymentDefinition);
    		setSystemDefinition(systemDefinition);
	}
	
	@Override
	public NdDeploymentEnvironmentMgr getEnvironmentMgr() {
		return environmentMgr;
	}
	
	@Override
	public NdRepositoryConnection getRepositoryConnection() {
		return repositoryConnection;
	}
	
	@Override
	public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
		this.repositoryConnection = repositoryConnection;
	}

	@Override
	public NdDeploymentDefinition getDeploymentDefinition() {
		return deploymentDefinition;
	}
	
	@Override
	public NdRuleServiceDefinition getRuleServiceDefinition() {
		return ruleServiceDefinition;
	}
	
	@Override
	public NdSystemDefinition getSystemDefinition() {
		return systemDefinition;
	}

	@Override
	public void setDeploymentDefinition(NdDeploymentDefinition deploymentDefinition) {
		// Null is kept as null; otherwise a wrapped object is stored, so a later
		// getDeploymentDefinition returns the wrapper and not the argument.
		this.deploymentDefinition = deploymentDefinition == null ? null : deploymentDefinition.createWithDefaults(this);
	}

	@Override
	public void setSystemDefinition(NdSystemDefinition systemDefinition) {
		this.systemDefinition = systemDefinition == null ? systemDefinition : systemDefinition.createWithDefaults(this);
	}
	
	@Override
	public void setWorkingDirectory(File workingDir) {
		this.workingDir = workingDir;
	}

	@Override
	public File getWorkingDir() {
		return workingDir;
	}
	
	@Override
	public void setRuleServiceDefinition(NdRuleServiceDefinition ruleServiceDefinition) {
		this.ruleServiceDefinition = ruleServiceDefinition == null ? ruleServiceDefinition : ruleServiceDefinition.createWithDefaults(this);
	}
	
	@Override
	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory = targetDirectory;
	}
	
	/**
	 * An explicitly set directory wins. Otherwise the directory comes from the system definition,
	 * or is null when there is none.
	 */
	@Override
	public String getTargetDirectory() {
		if (targetDirectory != null)
			return targetDirectory;
		else if (getSystemDefinition() != null)
			return getSystemDefinition().getTargetDirectory();
		else
			return null;
	}
}
