/*
 * Holds web service settings for an EJB deployment environment: an array of attribute strings,
 * read or written whole or by index, and a subtype.
 */
package com.quarilix.server.qdeployer;

public class NdWebDeploymentEnvironmentDetails extends NdEJBDeploymentEnvironmentDetails {
	private String[] webServiceAttribs;
	private String subType;

	/**
	 * Needs the array set first and an index in range, otherwise indexing throws.
	 */
	public String getWebServiceAttribs(int index) {
		return webServiceAttribs[index];
	}

	public String[] getWebServiceAttribs() {
		return webServiceAttribs;
	}

	public void setWebServiceAttribs(String[] aWebServiceAttribs) {
		webServiceAttribs = aWebServiceAttribs;
	}

	public void setWebServiceAttribs(int index, String aOption) {
		webServiceAttribs[index] = aOption;
	}

	public void setSubType(String aSubType) {
		subType = aSubType;
	}

	public String getSubType() {
		return subType;
	}
}
