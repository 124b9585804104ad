/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** The property that holds the value of a value-like class; a class has at most one. */
public interface NdExternalValueProperty extends NdExternalProperty {
}
