/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.util.Enumeration;

/** A class provider that can list its classes at design time. */
public interface NdDesignExternalClassProvider extends NdExternalClassProvider {
    /** The NdExternalClass objects of this provider. */
    Enumeration getExternalClasses();
}
