/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Maps implementation types and class names to external classes. */
public interface NdExternalClassMapper {
    NdEnvironment getEnvironment();

    NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descriptor);

    NdExternalClass getExternalClass(String className);

    NdTypeConverter getTypeConverter();

    Object getInternalInfo(NdExternalClass externalClass);
}
