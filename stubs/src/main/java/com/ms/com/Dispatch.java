/* Stand-in for the Microsoft VM's late-bound COM calls (com.ms.com.Dispatch): calls the named method on the Java object behind the COM object. */
package com.ms.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch
{
    private static final int DISP_E_UNKNOWNNAME = 0x80020006;
    private static final int DISP_E_EXCEPTION = 0x80020009;

    /** Calls the public no-argument method of that name and returns its result in a variant (9 for a COM object, else 13). */
    public static Variant call(IUnknown target, String name)
    {
        Object object = target.getJavaObject();
        Method m;
        try
        {
            m = object.getClass().getMethod(name);
        }
        catch (NoSuchMethodException e)
        {
            throw new ComFailException(DISP_E_UNKNOWNNAME, "Unknown name: " + name);
        }
        try
        {
            Object result = m.invoke(object);
            return new Variant(result instanceof IUnknown ? 9 : 13, result);
        }
        catch (InvocationTargetException | IllegalAccessException e)
        {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw (ComFailException) new ComFailException(DISP_E_EXCEPTION, name + ": " + cause).initCause(cause);
        }
    }
}
