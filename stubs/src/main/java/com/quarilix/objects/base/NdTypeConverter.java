/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Converts values between the types of an object model. */
public interface NdTypeConverter {
}
