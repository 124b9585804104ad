package com.quarilix.server.deploy;

/**
 * Exposes a deployed service's session config as a read/write property.
 */
public interface NdDeployServiceConfig {
	/**
	 * getDeployServiceSessionConfig 
	 * @return deployServiceSessionConfig
	 */
	NdDeployServiceSessionConfig getDeployServiceSessionConfig();
	
	/**
	 * setDeployServiceSessionConfig
	 * @param serviceSessionConfig the deployServiceSessionConfig
	 */
	void setDeployServiceSessionConfig(NdDeployServiceSessionConfig serviceSessionConfig);
}
