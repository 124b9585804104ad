/*
 * Name and value pair held as one entry in a sub-config's dynamic settings; under the no-argument
 * constructor both fields stay null until the setters fill them.
 */
package com.quarilix.server.qdeployer.subconfig;

public class NdDynamicConfig extends NdQDeployerSubConfig {
	public NdDynamicConfig() {
	}
	
	public NdDynamicConfig(String newName, String newValue) {
		name = newName;
		value = newValue;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String newName) {
		name = newName;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String newValue) {
		value = newValue;
	}
	
	private String name;
	private String value;
}
