/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java2;

/** Java 2 platform support failed. */
public class NdJava2SupportException extends Exception {
    public NdJava2SupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
