/*
 * A dynamic config entry that also carries a display label, a default value and a flag marking the
 * value as a password.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.server.qdeployer.subconfig.NdDynamicConfig;

public class NdEditableDynamicConfig extends NdDynamicConfig {

	private String label;
	private String defaultValue;
	private boolean password;

	public NdEditableDynamicConfig() {
		super();
		password = false;
		label = null;
		defaultValue = null;
	}
	
	public NdEditableDynamicConfig(String key, String value, boolean password, String label, String defaultValue) {
		super(key, value);
		this.password = password;
		this.label = label;
		this.defaultValue = defaultValue;
		// A null value is replaced by the default. For example, value null with default "x" yields
		// value "x"; if both are null, the value stays null.
		if(value == null) {
			this.setValue(defaultValue);
		}
	}

	public boolean isPassword() {
		return password;
	}

	public String getLabel() {
		return label;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	
}
