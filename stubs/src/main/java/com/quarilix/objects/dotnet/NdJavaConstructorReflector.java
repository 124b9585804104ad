/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalMethodInvoker;
import com.quarilix.objects.base.NdExternalObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Creates objects through a Java constructor by reflection. */
public class NdJavaConstructorReflector implements NdExternalMethodInvoker {
    private final Constructor constructor;

    public NdJavaConstructorReflector(Constructor constructor) {
        this.constructor = constructor;
    }

    public Object newInstance(Object[] args)
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        return constructor.newInstance(args);
    }

    /** A constructor needs no target: the target is ignored. */
    public Object invoke(NdExecutionContext context, NdExternalObject target, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        try {
            return newInstance(args);
        } catch (InstantiationException e) {
            throw new InvocationTargetException(e);
        }
    }
}
