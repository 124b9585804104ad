/*
 * Reports a version: getVersion returns the field's fixed 1.0, and main prints a
 * source-and-revision banner followed by that string.
 */
package com.quarilix.server.local;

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
		System.out.println("$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/local/NdVersion.java,v $ $Revision: 1.4.30.1 $ Version: " + version);
	}
}
