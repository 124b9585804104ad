package com.quarilix.server.base;

public class NdVersion
{
	/**
	 * Creates a {@link NdVersion} instance.
	 */
	public NdVersion()
	{
	}
	
	/**
	 * Gets version string.
	 */
	public String getVersion()
	{
		return version;
	}
	
    /**
     * Prints the source, revision number and version 
     * to standard output. 
     */
    public static void main (String [] args)
    {
    	NdVersion v = new NdVersion ();
    	
    	String version = v.getVersion ();
    	
    	System.out.println ("$Source$ $Revision: 83066 $ Version: " + version);
    }
    
    /**
     * This is a fixed value, so getVersion and main always report "1.0".
     */
    private String version= "1.0";
}
