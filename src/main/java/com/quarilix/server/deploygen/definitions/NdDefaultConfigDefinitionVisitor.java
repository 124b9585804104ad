/*
 * Walks a definition tree depth first: container definitions hand this visitor to each of their
 * option children through accept, while leaf visits do nothing. A subclass overrides the visits it
 * needs and inherits the traversal, so overriding a container visit without calling super stops
 * the walk below it. Children are visited in the order listed, for example code generation,
 * deployment manager, then remote debugging options under a deployment definition.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;

public class NdDefaultConfigDefinitionVisitor implements NdConfigDefinitionVisitor 
{
	public void visit(NdDeploymentDefinition i_deploymentConfigDef) 
	{
		i_deploymentConfigDef.getCodeGenerationOptions().accept( this );
		i_deploymentConfigDef.getDeploymentManagerOptions().accept( this );
		i_deploymentConfigDef.getRemoteDebuggingOptions().accept( this );
	}

	public void visit(NdInvocationTargetDefinition i_invocationTargetConfigDef) 
	{
	}

	public void visit(NdRuleServiceDefinition i_ruleServiceConfigDef) 
	{
		i_ruleServiceConfigDef.getValueMapperOptions().accept( this );
	}

	public void visit(NdSystemDefinition i_systemConfigDef) 
	throws NdConfigurationException
	{
	   i_systemConfigDef.getRemoteDebuggingSystemOptions().accept( this );
	   i_systemConfigDef.getDeploymentManagerSystemOptions().accept( this );
	   i_systemConfigDef.getEnvironmentSettings().accept( this );
	}

	public void visit(NdCodeGenerationOptions i_codeGenOptsConfigDef) 
	{
	}

	public void visit(NdDeploymentManagerOptions i_deployMgrOptsConfigDef) 
	{
	}

	public void visit(NdDeploymentManagerSystemOptions i_deployMgrSysOptsConfigDef) 
	{
	}

	public void visit(NdRemoteDebuggingOptions i_remoteDebuggingOptsConfigDef) 
	{
	}

	public void visit(NdRemoteDebuggingSystemOptions i_remoteDebuggingSysOptsConfigDef) 
	{
	}

	public void visit(NdSystemEnvironmentSettings i_systemEnvSettingsDef)
	{
	}

	public void visit(NdValueMapperOptions i_valueMapperOptsConfigDef)
	{
	}

	public void visit(NdRuleServiceReportDefinition i_reportDef) 
	{
	}

}
