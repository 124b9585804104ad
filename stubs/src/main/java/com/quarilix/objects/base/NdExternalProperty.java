/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A property: its read and write accessors (either may be null). */
public interface NdExternalProperty extends NdExternalMember {
    NdExternalMethod getReadMethod();

    NdExternalMethod getWriteMethod();
}
