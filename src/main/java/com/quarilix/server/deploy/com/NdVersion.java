package com.quarilix.server.deploy.com;

/**
 *  <code>NdVersion</code> prints the source revision and version of this package.
 *
 */
public class NdVersion
{
	private String version = "1.0";

	public NdVersion()
	{
	}

	public String getVersion()
	{
		return version;
	}

	public static void main( String[] args )
	{
		NdVersion version = new NdVersion();

		// Prints the source and revision keywords followed by this package's version, e.g. "...
		// Version: 1.0".
		System.out.println( "$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/deploy/com/NdVersion.java,v $ $Revision: 1.3.30.1 $ Version: " + version.getVersion() );
	}
}
