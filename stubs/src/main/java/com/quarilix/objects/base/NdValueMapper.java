/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Converts values between their external (client) form and the engine's internal form. */
public interface NdValueMapper {
    Object externalValueToInternalValue(NdExecutionContext context, Object externalValue, NdExternalTypeDescriptor type)
            throws NdIllegalReturnValueException, IllegalArgumentException;

    Object internalValueToExternalValue(NdExecutionContext context, Object internalValue, Object deploymentType)
            throws IllegalArgumentException;

    void releaseExternalValue(NdExecutionContext context, Object externalValue);

    Object externalValuesToExternalValueArray(NdExecutionContext context, Object[] externalValues)
            throws IllegalArgumentException;

    Object[] externalValueArrayToExternalValues(NdExecutionContext context, Object externalValueArray)
            throws IllegalArgumentException;

    /** The type the engine gives the external value. */
    NdExternalTypeDescriptor getInternalTypeDescriptor(NdExecutionContext context, Object externalValue);
}
