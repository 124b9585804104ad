package com.quarilix.server.qdeployer;

import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;

import java.util.Hashtable;

/**
 *        This class defines information required while using environment specfic tags for
 *        transforming the code.
 */
public interface NdDeploymentEnvironmentDetails {

	/**
	 * The table is passed and returned as a Hashtable, so keys and values must be non-null.
	 */
	public Hashtable getTagList() ;
		
	public void setTagList(Hashtable tagList) ;
		
	public String getVendor() ;
		
	public void setVendor(String vendor) ;

	public NdDeploymentEnvironment getDeploymentEnvironment();
	
	public void setDeploymentEnvironment(NdDeploymentEnvironment env);	
	
}
