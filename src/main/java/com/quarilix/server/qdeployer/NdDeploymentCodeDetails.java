/*
 * Describes where and how deployment code is produced, as paired getters and setters for virtual
 * directory, HTTP location, directory, package, prefix, server superclass and client type. Package
 * path, code path, source and build output directories are read-only here. Extends
 * NdQDeployerConstants so implementers inherit its constants.
 */
package com.quarilix.server.qdeployer;

public interface NdDeploymentCodeDetails  extends NdQDeployerConstants{
	
	
	public String getVirtualDirectory();

	public void setVirtualDirectory(String virtualDirectory);
    
    public String getHttpLocation();
    
    public void setHttpLocation(String httpLocation);
    
	public String getDirectory() ;
	
	public void setDirectory(String directory) ;

	public String getPackage() ;
    
    public void setPackage(String packageName);
	
	public String getPrefix(); 

	public void setPrefix(String prefix);
	
	/**
	 * This method returns the relative source package path
	 */
	public String getPackagePath();

	/**
	 * This method returns the source package path
	 */
	public String getCodePath();
	
	public void setServerSuperClass(String serSuper);
	
	public String getServerSuperClass();
	
	public String getDirFromServerClass();
	
    public String getSrcDirectory();
    
	public String getBuildOutputDirectory();
    
	public String getClientType();

	public void setClientType(String ct);

    /**
     * Read-only: no setter is declared for this flag.
     */
    public boolean isEclipseProject();
	
}
