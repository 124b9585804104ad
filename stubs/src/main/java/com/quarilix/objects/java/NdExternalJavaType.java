/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

/** A type descriptor implemented by a Java class. */
public interface NdExternalJavaType {
    Class getJavaClass();
}
