/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A failure while running work in an external context. */
public class NdExternalContextRuntimeException extends RuntimeException {
    public NdExternalContextRuntimeException(Throwable cause) {
        super(cause);
    }
}
