package com.quarilix.server.deploy.manager.management;

/**
 * Management interface for objects that encapsulate the information of a bulkloaded project.
 * 
 */
public interface NdDMRulesProjectLoaderMgmtBean
{
	/**
	 * Gets the list of service names to be worked on by this project loader.
	 */
	public String[] getServiceNames();

	/**
	 * Gets the project ID associated with this project loader.
	 */
	public String getProjectId();

	/**
	 * Gets the name of the project.
	 */
	public String getProjectName();

	/**
	 * Sets the name of the project
	 */
	public void setProjectName(String projectName);

	/**
	 * Gets whether the last load on files contained in the associated project loader was successful.
	 */
	public boolean isLastLoadSuccessful();

    /**
     * Gets the error messages from the last load on files containined in the associated project loader.
     */
    public String[] getErrorMessages();

	/**
	 * Request that the data for this project be reloaded from the original data source.
	 */
	public void requestReset();

	/**
	 * Delete this project.
	 */
	public void delete();
}
