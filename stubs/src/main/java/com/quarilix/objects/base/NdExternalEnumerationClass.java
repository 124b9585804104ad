/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

public interface NdExternalEnumerationClass extends NdExternalClass {
    NdExternalMethod getNextMethod();

    NdExternalMethod getHasNextMethod();
}
