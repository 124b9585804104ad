/*
 * Same fixed version holder for the html package; main prints the version after a literal marker
 * string.
 */
package com.quarilix.server.util.servlets.http.html;

public class NdVersion {
  private String version = "1.0";
  public String getVersion()  {
    return version;
  }

  public static void main(String[] args) {
    String version = new NdVersion().getVersion();
    System.out.println("$Source$ $Revision: 83066 $ Version: " + version );
  }
}
