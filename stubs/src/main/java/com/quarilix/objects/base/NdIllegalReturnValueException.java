/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A value cannot be converted to or from the engine's representation. */
public class NdIllegalReturnValueException extends Exception {
    public NdIllegalReturnValueException(String message) {
        super(message);
    }

    public NdIllegalReturnValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
