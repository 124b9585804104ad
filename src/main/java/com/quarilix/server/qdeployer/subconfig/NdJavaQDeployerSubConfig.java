/*
 * Bean of Java code generation settings for a deployer sub-config: target package and directory,
 * prefix, client type, server class and manager file names, web service location, and several
 * on/off switches. It holds no logic of its own. Reading from and writing to the dynamic-object
 * form go through the inherited readResource and writeResource.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdJavaQDeployerSubConfig extends NdQDeployerSubConfig {
    /**
     * Exposed as the package property while stored in packageName, since package is a reserved
     * word in Java and cannot name a field.
     */
    public String getPackage() {
         return packageName;
    }
    
    public void setPackage(String newPackage) {
         packageName = newPackage;
    }
    
    public String getDirectory() {
         return directory;
    }
    
    public void setDirectory(String newDirectory) {
         directory = newDirectory;
    }
    
    /**
     * Booleans are read through is-prefixed getters, the JavaBeans form for boolean properties.
     */
    public void setUseAbsolute(boolean newUseAbsolute) {
         useAbsolute = newUseAbsolute;
    }
    
    public boolean isUseAbsolute() {
         return useAbsolute;
    }
    
    public void setUseDebugLogger(boolean newUseDebugLogger) {
         useDebugLogger = newUseDebugLogger;
    }
    
    public boolean isUseDebugLogger() {
         return useDebugLogger;
    }
    
    public void setUseInitializer(boolean newUseInitializer) {
         useInitializer = newUseInitializer;
    }
        
    public boolean isUseInitializer() {
         return useInitializer;
    }

    public boolean isUseInCodeConfig() {
         return useInCodeConfig;
    }
	    
    public void setUseInCodeConfig(boolean newUseInCodeConfig) {
         useInCodeConfig = newUseInCodeConfig;
    }

    public String getPrefix() {
         return prefix;
    }
    
    public void setPrefix(String newPrefix) {
         prefix = newPrefix;
    }

    public String getClientType() {
         return clientType;
    }
    
    public void setClientType(String newClientType) {
         clientType = newClientType;
    }

    public String getDManagerFileName() {
         return dManagerFileName;
    }
 
    public void setDManagerFileName(String newDManagerFileName) {
         dManagerFileName = newDManagerFileName;
    }
    
    public String getServerClassName() {
         return serverClassName;
    }
    
    public void setServerClassName(String newServerClassName) {
         serverClassName = newServerClassName;
    }
    
    /**
     * A plain flag; this class does not tie httpLocation or virtualDirectory to it, so those may
     * be set while it is false.
     */
    public boolean isGeneratingWebService() {
         return generatingWebService;
    }

    public void setGeneratingWebService(boolean newGeneratingWebService) {
         generatingWebService = newGeneratingWebService;
    }

    public void setHttpLocation(String newHttpLocation) {
        httpLocation = newHttpLocation;
    }

    public String getHttpLocation() {
        return(httpLocation);
    }

    public void setVirtualDirectory(String newVirtualDirectory) {
        virtualDirectory = newVirtualDirectory;
    }

    public String getVirtualDirectory() {
        return(virtualDirectory);
    }
    
    /**
     * String fields start as null and boolean fields as false; nothing here validates values or
     * fills defaults.
     */
    private String packageName;
    private String directory;
    private boolean useAbsolute;
    private boolean useInitializer;
    private boolean useInCodeConfig;
    private boolean useDebugLogger;
    private String prefix;
    private String clientType;
    private String dManagerFileName;
    private String serverClassName;
    private boolean generatingWebService;
    private String httpLocation;
    private String virtualDirectory;
}
