/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A method that creates an instance of its declaring class. */
public interface NdExternalConstructor extends NdExternalMethod {
}
