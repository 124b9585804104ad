/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A property read with an index or key, such as the "is contained" test of a collection. */
public interface NdExternalIndexedProperty extends NdExternalProperty {
}
