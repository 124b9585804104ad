/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** .NET support is missing or failed. */
public class NdDotNETSupportException extends Exception {
    public NdDotNETSupportException(String message) {
        super(message);
    }
}
