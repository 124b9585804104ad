/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A source of external classes (Java classes, XML types, COM libraries ...). */
public interface NdExternalClassProvider {
}
