/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A value mapper that supplies its own external null value for each engine type. */
public interface NdNullValueMapper extends NdValueMapper {
    Object getExternalNullValueForInternalType(NdExecutionContext context, NdExternalTypeDescriptor type);
}
