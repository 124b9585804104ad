/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A type is not valid for a use (for example a deployment); the message says why (callers read only it). */
public class NdInvalidTypeException extends Exception {
    public NdInvalidTypeException(NdExternalTypeDescriptor type, String message) {
        super(message);
    }
}
