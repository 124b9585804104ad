/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalMethodInvoker;
import com.quarilix.objects.base.NdExternalObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Invokes a Java method by reflection. */
public class NdJavaMethodReflector implements NdExternalMethodInvoker {
    private final Method method;

    public NdJavaMethodReflector(Method method) {
        this.method = method;
    }

    /** Invokes the method on target (null for a static method). */
    public Object invoke(Object target, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return method.invoke(target, args);
    }

    public Object invoke(NdExecutionContext context, NdExternalObject target, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return invoke(target == null ? null : target.getImplementation(), args);
    }
}
