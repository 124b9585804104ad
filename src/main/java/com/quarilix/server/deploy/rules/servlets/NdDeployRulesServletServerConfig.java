package com.quarilix.server.deploy.rules.servlets;

import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.servlets.NdDeployServletInputProcessorFactory;
import com.quarilix.server.deploy.servlets.NdDeployServletOutputProcessorFactory;
import com.quarilix.server.deploy.servlets.NdDeployServletServerConfigSupport;

/**
 * Holds the configuration of a rules server deployed in a servlet, with the factories of the
 * input and output processors its servlets use. A configuration file names it by the tag
 * DeployRulesServletServerConfig.
 */
public class NdDeployRulesServletServerConfig
	extends NdDeployRulesServerConfig
	implements NdDeployServletServerConfigSupport
{
	private NdDeployServletInputProcessorFactory deployServletInputProcessorFactory;

	private NdDeployServletOutputProcessorFactory deployServletOutputProcessorFactory;

	public NdDeployServletInputProcessorFactory getDeployServletInputProcessorFactory()
	{
		return deployServletInputProcessorFactory;
	}

	public void setDeployServletInputProcessorFactory(NdDeployServletInputProcessorFactory factory)
	{
		deployServletInputProcessorFactory = factory;
	}

	public NdDeployServletOutputProcessorFactory getDeployServletOutputProcessorFactory()
	{
		return deployServletOutputProcessorFactory;
	}

	public void setDeployServletOutputProcessorFactory(NdDeployServletOutputProcessorFactory factory)
	{
		deployServletOutputProcessorFactory = factory;
	}
}
