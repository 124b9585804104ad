/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** The environment an object model is bound to. */
public interface NdEnvironment {
}
