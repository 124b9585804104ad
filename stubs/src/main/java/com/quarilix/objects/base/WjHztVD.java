/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Formats a type descriptor for messages (name kept from the build this caller comes from). */
public class WjHztVD {
    public static String WjHztSA(NdExternalTypeDescriptor type) {
        return NdTypeDescriptorNames.toDisplayName(type);
    }
}
