/* Stand-in for the rule engine (not rebuilt here): base of outside methods that are Java methods (no stand-in extends it: objects' Java reflection model has NdJavaMethodReflector). */
package com.quarilix.engines.rules.java;

import com.quarilix.objects.base.NdExternalMethod;

import java.lang.reflect.Method;

public abstract class NdJavaExternalMethodImpl implements NdExternalMethod
{
    /** The reflected Java method behind an outside method. */
    public static final class MethodInfo
    {
        private final Method method;

        MethodInfo(Method method) { this.method = method; }

        public Method getMethod() { return method; }
    }

    private final MethodInfo methodInfo;

    protected NdJavaExternalMethodImpl(Method method) { methodInfo = new MethodInfo(method); }

    public MethodInfo getMethodInfo() { return methodInfo; }
}
