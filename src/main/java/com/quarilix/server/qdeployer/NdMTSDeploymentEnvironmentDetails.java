/*
 * Holds the settings for an MTS deployment as plain get/set properties, with no validation or
 * defaults of its own.
 */
package com.quarilix.server.qdeployer;

public class NdMTSDeploymentEnvironmentDetails implements NdDeploymentEnvironmentDetails {

	/**
	 * When null or empty, NdQDeployerMTSDetails.addDeploymentCode derives the name as the prefix
	 * plus Server.dll.
	 */
	private String dllName;
	private String description;
	private String progid;
	private String guid;
	private String clsid;
	/**
	 * When false, NdQDeployerMTSDetails.isTemplateExcluded drops the PrefixBuild.bat and
	 * PrefixRegister.bat templates.
	 */
	private boolean keepGeneratedFiles;
	
	public String getDllName() { return dllName; }
	public void setDllName(String value) { this.dllName = value; }
	
	public String getDescription() { return description; }
	public void setDescription(String value) { this.description = value; }
	
	public String getProgid() { return progid; }
	public void setProgid(String value) { this.progid = value; }
	
	public String getGuid() { return guid; }
	public void setGuid(String value) { this.guid = value; }
	
	public String getClsid() { return clsid; }
	public void setClsid(String value) { this.clsid = value; }
	
	public boolean isKeepGeneratedFiles() { return keepGeneratedFiles; }
	public void setKeepGeneratedFiles(boolean value) { this.keepGeneratedFiles = value; }
}
