package com.quarilix.server.deploy.manager.management;

/**
 * Management Bean for the Deployment Manager Server Manager
 * 
 */
public interface NdDMServerManagerMgmtBean
{
	/**
	 * Get the name of the Deployment Manager server manager.
	 * 
	 * @return the name of the Deployment Manager server manager
	 */
	public String getServerManagerName();

	/**
	 * Get the list of server names registered with this server manager.
	 * 
	 * @return the list registered with this server manager.
	 */
	public String[] getRegisteredServerNames();

	/**
	 * Request the Deployment Manager to reload the project loaders for the given Server name.
	 * 
	 * @param serverName
	 *            to reload the project loaders for
	 */
	public void requestReset(String serverName);

}
