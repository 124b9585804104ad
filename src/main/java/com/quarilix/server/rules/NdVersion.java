/*
 * Holds a version string set to "1.0" by the constructor; main prints it at the end of a fixed
 * line of source-control keywords.
 */
package com.quarilix.server.rules;

public class NdVersion {
  private String version;

  public NdVersion() {
    version = "1.0";
  }

  public String getVersion() {
    return version;
  }

  public static void main(String[] args) {
    String currentVersion = new NdVersion().getVersion();
    System.out.println("$Source: /fs1/masters/java/advserver3x/src/com/quarilix/server/rules/NdVersion.java,v $ $Revision: 1.4.30.1 $ Version: " + currentVersion);
  }
}
