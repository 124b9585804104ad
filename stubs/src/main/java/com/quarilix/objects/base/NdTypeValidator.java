/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Checks whether a type may be used; throws NdInvalidTypeException saying why not. */
public interface NdTypeValidator {
    void checkValidity(NdExternalTypeDescriptor type) throws NdInvalidTypeException;
}
