/*
 * Reports a version: getVersion hands back the fixed 1.0 held in the field, and main prints a
 * source-and-revision banner ending with that string.
 */
package com.quarilix.server.deploy.servlets;

/**
 * Version class; prints out the version and revision.
 *
 */

public class NdVersion {
	private String version = "1.0";

	public String getVersion() {
		return version;
	}

	public static void main(String[] args) {
		String version = new NdVersion().getVersion();
		System.out.println("$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/deploy/servlets/NdVersion.java,v $ $Revision: 1.3.30.1 $ Version: " + version);
	}
}
