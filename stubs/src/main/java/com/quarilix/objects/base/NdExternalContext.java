/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** The context in which value mappers must run; work is handed to it when the caller is elsewhere. */
public interface NdExternalContext {
    boolean isCallerInContext();

    void executeInContext(Runnable work) throws NdExternalContextRuntimeException;

    Object invokeExternalValueToInternalValue(NdValueMapper mapper, NdExecutionContext context, Object externalValue,
            NdExternalTypeDescriptor type) throws NdIllegalReturnValueException;

    Object invokeInternalValueToExternalValue(NdValueMapper mapper, NdExecutionContext context, Object internalValue,
            Object deploymentType);

    void invokeReleaseExternalValue(NdValueMapper mapper, NdExecutionContext context, Object externalValue);

    Object invokeExternalValuesToExternalValueArray(NdValueMapper mapper, NdExecutionContext context, Object[] values);

    Object[] invokeExternalValueArrayToExternalValues(NdValueMapper mapper, NdExecutionContext context, Object array);

    NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(NdValueMapper mapper, NdExecutionContext context,
            Object value);
}
