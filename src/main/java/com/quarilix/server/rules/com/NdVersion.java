package com.quarilix.server.rules.com;

/**
 * Holds the version of this package and prints it from the command line.
 */
public class NdVersion
{

    /** The current version. */
    private String version = "1.0";
    
    
    /**
     * Return the current version.
     */
    public String getVersion()
    {
        return version;
    }


    /**
     * Prints a fixed identification string followed by the value of getVersion, so the output ends
     * with "Version: 1.0".
     */
    public static void main( String args[] )
    {
        String crntVersion = new NdVersion().getVersion();
        System.out.println( "$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/rules/com/NdVersion.java,v $ $Revision: 1.4.30.1 $ Version: "+crntVersion );
    }

}
