/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** An engine value that stands for an external object. */
public interface NdExternalObject {
    /** The object implementing this value. */
    Object getImplementation();
}
