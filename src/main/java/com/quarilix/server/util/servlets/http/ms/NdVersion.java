package com.quarilix.server.util.servlets.http.ms;

/**
 * The object of this class encapsulates version information
 * about the com.quarilix.server.util.servlets.http.ms package.
 * <p>
 *
 */


public class NdVersion
{
  
  /**
   * This instance variable holds the current version
   * of the com.quarilix.server.util.servlets.http.ms package as a String.
   */

  private String version = "1.0";
  
  
  /**
   * Constructor for the NdVersion class.
   */

  public NdVersion()
  {
    super();
  }
  
  
  /**
   * This method returns the value of the current version
   * of the com.quarilix.server.util.servlets.http.ms package as a String.
   *
   * @return
   *   The value of the version of the 
   *   com.quarilix.server.util.servlets.http.ms package as a String.
   *   For example: <br />
   *   "1.0"
   *
   */

  public String getVersion()
  {
    return version;
  }


  public static void main(String[] a)
  {
    // An instance is created only to read the version field.
    String version = new NdVersion().getVersion();
    // Only the trailing version text comes from getVersion; the rest of the line is fixed text.
    String display = "$Source$ $Revision: 83066 $ Version: " + version;
    System.out.println(display);
  }
  
}
