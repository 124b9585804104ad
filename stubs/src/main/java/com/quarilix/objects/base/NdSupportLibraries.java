/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** The support library requests of a compiled project (non-zero = requested); only the EJB request is read here. */
public interface NdSupportLibraries {
    int getEJBEnabledRequest();
}
