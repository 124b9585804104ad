/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com;

/** COM support is missing or failed. */
public class NdCOMSupportException extends Exception {
    public NdCOMSupportException(String message) {
        super(message);
    }
}
