/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Formats a type descriptor for messages. */
public class ExternalTypeDescriptorFormatter {
    public static String format(NdExternalTypeDescriptor type) {
        return NdTypeDescriptorNames.toDisplayName(type);
    }
}
