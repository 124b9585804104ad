/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A type is not valid for a use (for example a deployment); carries the offending type. */
public class NdInvalidTypeException extends Exception {
    private final NdExternalTypeDescriptor type;

    public NdInvalidTypeException(NdExternalTypeDescriptor type, String message) {
        super(message);
        this.type = type;
    }

    public NdExternalTypeDescriptor getType() {
        return type;
    }
}
