package com.quarilix.server.deploy.manager.management;

/**
 * MBean interface for the deployment manager's service specific cache managements capabilities.
 * 
 */
public interface NdDMProjectCacheStoreMgmtBean
{

	/**
	 * return A String containing representation of all cached information from the project cache on the deployment
	 * manager
	 */
	public String[] getCachedProjectInfos();

	/**
	 * Clean the cached project information from the project cache for the deployment manager for all projects
	 */
	public void cleanAllProjects();

	/**
	 * Clean the cached project information from the project cache for the deployment manager for the specified project.
	 * 
	 * @param projectId
	 *            String that contains the project id to reload from the deployment manager caching store.
	 */
	public void cleanProjects(String projectId);

	/**
	 * Clean the cached project information from the project cache for the deployment manager.
	 * 
	 * @param projectId
	 *            String that contains the project id to reload from the deployment manager caching store.
	 * @param serviceName
	 *            String that contain the name of service for which a project shall be cleaned from the cache.
	 */
	public void cleanProject(String projectId, String serviceName);

	/**
	 * Reload all cached and not cached project information from all hosting servers for the specified project and
	 * store the information in the project cache.
	 * 
	 * @param projectId
	 *            String that contains the project id to reload from the deployment manager caching store.
	 */
	public void reloadProjects(String projectId)
		throws Exception;

	/**
	 * Reload all cached and not cached project information from all hosting servers for the specified project and
	 * store the information for the specified serviceName in the project cache.
	 * 
	 * @param projectId
	 *            String that contains the project id to reload from the deployment manager caching store.
	 * @param serviceName
	 *            String that contain the name of service for which a project shall be load in the cache.
	 */
	public void reloadProject(String projectId, String serviceName)
		throws Exception;

}
