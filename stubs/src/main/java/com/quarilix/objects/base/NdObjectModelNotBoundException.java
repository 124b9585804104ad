/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** An external member has no implementation bound to it. */
public class NdObjectModelNotBoundException extends Exception {
    public NdObjectModelNotBoundException(String message) {
        super(message);
    }
}
