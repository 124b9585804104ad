/*
 * Extends the Java sub-config with a vendor string and an array of name and value dynamic
 * settings, exposed both whole and by index.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdEJBQDeployerSubConfig extends NdJavaQDeployerSubConfig {
    public String getVendor() {
        return (vendor);
    }
	
    public void setVendor(String newVendor) {
        vendor = newVendor;
    }
    
    public NdDynamicConfig[] getDynamicConfig() {
    	return dynamicConfigs;
    }
    
    /**
     * The array is used as stored, so indexed reads or writes before an array is set throw
     * NullPointerException, and the index setter only replaces slots, never grows the array.
     */
    public NdDynamicConfig getDynamicConfig(int i) {
    	return dynamicConfigs[i];
    }
    
    public void setDynamicConfig(NdDynamicConfig[] newDynamicConfigs) {
    	dynamicConfigs = newDynamicConfigs;
    }
    
    public void setDynamicConfig(int i, NdDynamicConfig newDynamicConfig) {
    	dynamicConfigs[i] = newDynamicConfig;
    }
    
    private String vendor;
    private String ejbVersion;
    private NdDynamicConfig[] dynamicConfigs;
}
