/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Display names of type descriptors for messages (the name used by the serialization streams). */
public class TypeDescriptorNames {
    public static String describe(NdExternalTypeDescriptor type) {
        return NdTypeDescriptorNames.toDisplayName(type);
    }

    public static String nameOf(NdExternalTypeDescriptor type) {
        return NdTypeDescriptorNames.toDisplayName(type);
    }
}
