/*
 * Reports a fixed version string, which main prints after a source and revision banner.
 */
package com.quarilix.server.util.servlets.http.jetty;

public class NdVersion {
    private String version = "1.0";

    public String getVersion() {
        return version;
    }

    public static void main(String[] args) {
        String version = new NdVersion().getVersion();
        System.out.println(new StringBuffer().append("$Source$ $Revision: 83066 $ Version: ").append(version).
                toString());
    }
}
