/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

public interface NdExternalParameter {
    NdExternalTypeDescriptor getType();
}
