/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/**
 * Runs each mapper call directly when the caller is in the context, otherwise hands it to
 * executeInContext and waits for its result there.
 */
public abstract class NdAbstractExternalContext implements NdExternalContext {
    private interface Call {
        Object run() throws NdIllegalReturnValueException;
    }

    private Object call(Call call) throws NdIllegalReturnValueException {
        if (isCallerInContext()) {
            return call.run();
        }
        Object[] result = new Object[1];
        NdIllegalReturnValueException[] failure = new NdIllegalReturnValueException[1];
        executeInContext(() -> {
            try {
                result[0] = call.run();
            } catch (NdIllegalReturnValueException e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0];
    }

    private Object callUnchecked(Call call) {
        try {
            return call(call);
        } catch (NdIllegalReturnValueException e) {
            throw new IllegalStateException(e); // the calls below declare no such exception
        }
    }

    public Object invokeExternalValueToInternalValue(NdValueMapper mapper, NdExecutionContext context,
            Object externalValue, NdExternalTypeDescriptor type) throws NdIllegalReturnValueException {
        return call(() -> mapper.externalValueToInternalValue(context, externalValue, type));
    }

    public Object invokeInternalValueToExternalValue(NdValueMapper mapper, NdExecutionContext context,
            Object internalValue, Object deploymentType) {
        return callUnchecked(() -> mapper.internalValueToExternalValue(context, internalValue, deploymentType));
    }

    public void invokeReleaseExternalValue(NdValueMapper mapper, NdExecutionContext context, Object externalValue) {
        callUnchecked(() -> {
            mapper.releaseExternalValue(context, externalValue);
            return null;
        });
    }

    public Object invokeExternalValuesToExternalValueArray(NdValueMapper mapper, NdExecutionContext context,
            Object[] values) {
        return callUnchecked(() -> mapper.externalValuesToExternalValueArray(context, values));
    }

    public Object[] invokeExternalValueArrayToExternalValues(NdValueMapper mapper, NdExecutionContext context,
            Object array) {
        return (Object[]) callUnchecked(() -> mapper.externalValueArrayToExternalValues(context, array));
    }

    public NdExternalTypeDescriptor invokeGetInternalTypeDescriptor(NdValueMapper mapper, NdExecutionContext context,
            Object value) {
        return (NdExternalTypeDescriptor) callUnchecked(() -> mapper.getInternalTypeDescriptor(context, value));
    }
}
