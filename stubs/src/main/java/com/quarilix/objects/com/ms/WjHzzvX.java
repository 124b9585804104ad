/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.com.ms;

import com.ms.com.Variant;

/** Variant conversion under the name of the build its caller comes from (VariantConverter.convert). */
public class WjHzzvX {
    public static Variant WjHzVnH(Variant variant) {
        return VariantConverter.convert(variant);
    }
}
