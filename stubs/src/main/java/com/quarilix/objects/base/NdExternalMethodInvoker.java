/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.lang.reflect.InvocationTargetException;

/** Runs an external method on a target (null for static methods and constructors). */
public interface NdExternalMethodInvoker {
    Object invoke(NdExecutionContext context, NdExternalObject target, Object[] args)
            throws InvocationTargetException, IllegalAccessException, NdIllegalReturnValueException;
}
