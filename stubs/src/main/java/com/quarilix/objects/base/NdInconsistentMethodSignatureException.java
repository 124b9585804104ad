/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A method's declared signature does not agree with its implementation. */
public class NdInconsistentMethodSignatureException extends Exception {
    public NdInconsistentMethodSignatureException(String message) {
        super(message);
    }
}
