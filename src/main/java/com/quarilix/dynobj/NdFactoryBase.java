package com.quarilix.dynobj;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A factory that creates instances of the Java class it names, passing its Java method arguments to
 * the first public constructor whose parameters accept them.
 */
public class NdFactoryBase implements Serializable
{
    private String javaName;
    private Object[] javaMethodArg = new Object[0];
    /** The constructor last used; reused while it still fits the class and the arguments. */
    private transient Constructor<?> constructor;

    public NdFactoryBase()
    {
    }

    public NdFactoryBase(String javaName, Object[] javaMethodArg)
    {
        this.javaName = javaName;
        this.javaMethodArg = javaMethodArg;
    }

    public String getJavaName()
    {
        return javaName;
    }

    public void setJavaName(String javaName)
    {
        this.javaName = javaName;
    }

    public Object[] getJavaMethodArg()
    {
        return javaMethodArg;
    }

    public Object getJavaMethodArg(int index)
    {
        return javaMethodArg[index];
    }

    public void setJavaMethodArg(Object[] javaMethodArg)
    {
        this.javaMethodArg = javaMethodArg;
    }

    /**
     * Forgets the constructor found by the last creation, so the next one looks it up again.
     */
    public void resetConstructorCache()
    {
        constructor = null;
    }

    /**
     * Returns the class named by the Java name.
     * @exception NdDynObjRuntimeException if the class cannot be found
     */
    public Class getJavaClass()
    {
        try
        {
            return loadJavaClass(javaName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }

    protected Class loadJavaClass(String name) throws ClassNotFoundException
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(name, true, loader != null ? loader : NdFactoryBase.class.getClassLoader());
    }

    public Object newInstance()
    {
        return newInstance(javaMethodArg);
    }

    /**
     * Creates an instance of the named class with the given constructor arguments; a null argument
     * fits any parameter of a reference type.
     * @exception NdDynObjRuntimeException if the class or a fitting constructor is missing, or the
     * constructor fails (the cause is then the constructor's exception)
     */
    public Object newInstance(Object[] args)
    {
        Object[] actualArgs = (args == null) ? new Object[0] : args;
        Class javaClass = getJavaClass();
        Constructor<?> fitting = constructor;
        if ((fitting == null) || (fitting.getDeclaringClass() != javaClass) || !fits(fitting, actualArgs))
        {
            fitting = null;
            for (Constructor<?> candidate : javaClass.getConstructors())
            {
                if (fits(candidate, actualArgs))
                {
                    fitting = candidate;
                    break;
                }
            }
            if (fitting == null)
            {
                throw new NdDynObjRuntimeException("No public constructor of " + javaName + " takes " + actualArgs.length + " such arguments");
            }
            constructor = fitting;
        }
        try
        {
            return fitting.newInstance(actualArgs);
        }
        catch (InvocationTargetException e)
        {
            throw new NdDynObjRuntimeException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new NdDynObjRuntimeException(e);
        }
    }

    private static boolean fits(Constructor<?> candidate, Object[] args)
    {
        Class<?>[] types = candidate.getParameterTypes();
        if (types.length != args.length)
        {
            return false;
        }
        for (int i = 0; i < types.length; i++)
        {
            Class<?> type = types[i].isPrimitive() ? NdDynObjConfigLoader.wrapperType(types[i]) : types[i];
            if ((args[i] == null) ? types[i].isPrimitive() : !type.isInstance(args[i]))
            {
                return false;
            }
        }
        return true;
    }
}
