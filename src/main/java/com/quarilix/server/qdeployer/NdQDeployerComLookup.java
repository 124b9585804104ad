package com.quarilix.server.qdeployer;

import com.quarilix.server.base.NdServerException;

/**
 * NdQDeployerComLookup interface defines the methods required for the com lookup for Q Deployers 
 *
 */
  
public interface NdQDeployerComLookup
{	
	public void load(String path);
	
	public void unload();

	public String getGuid();
	
	public String getClsid();
	
	/**
	 * Only getProgid and getDescription declare NdServerException; the other lookups do not.
	 */
	public String getProgid() throws NdServerException;
	
	public String getDescription() throws NdServerException;
	
	public String getVSWebServiceGuid();

}
