/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** More than one method matches a lookup. */
public class NdAmbiguousMethodException extends Exception {
    public NdAmbiguousMethodException(String message) {
        super(message);
    }
}
