/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Display names of type descriptors for messages. */
public class NdTypeDescriptorNames {
    public static String toDisplayName(NdExternalTypeDescriptor type) {
        return String.valueOf(type);
    }
}
