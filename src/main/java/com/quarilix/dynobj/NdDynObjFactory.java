package com.quarilix.dynobj;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.io.IOException;

/**
 * A factory configured through the dynamic object model. It resolves its Java class through its
 * class loading context, falling back on its classpath entries, and hands the base file path of the
 * configuration it came from to the objects it creates.
 */
public class NdDynObjFactory extends NdFactoryBase implements NdClassLoadingContextConsumer, NdDynObjFilePathConsumer
{
    private transient NdClassLoadingContext classLoadingContext;
    private NdAssemblyConfig assemblyConfig;
    private NdClasspathConfig classpathConfig;
    private transient ClassLoader classpathLoader;
    private String baseFilePath;
    private String baseResourcePath;

    public NdDynObjFactory()
    {
    }

    public NdDynObjFactory(String javaName)
    {
        this(javaName, new Object[0]);
    }

    public NdDynObjFactory(String javaName, Object[] javaMethodArg)
    {
        super(javaName, javaMethodArg);
    }

    /**
     * Copies the other factory's settings; the argument array is copied, its elements are shared.
     */
    public NdDynObjFactory(NdDynObjFactory other)
    {
        super(other.getJavaName(), (other.getJavaMethodArg() == null) ? null : other.getJavaMethodArg().clone());
        classLoadingContext = other.classLoadingContext;
        assemblyConfig = other.assemblyConfig;
        classpathConfig = other.classpathConfig;
        baseFilePath = other.baseFilePath;
        baseResourcePath = other.baseResourcePath;
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public NdAssemblyConfig getAssemblyConfig()
    {
        return assemblyConfig;
    }

    public void setAssemblyConfig(NdAssemblyConfig assemblyConfig)
    {
        this.assemblyConfig = assemblyConfig;
    }

    public NdClasspathConfig getClasspathConfig()
    {
        return classpathConfig;
    }

    public void setClasspathConfig(NdClasspathConfig classpathConfig)
    {
        this.classpathConfig = classpathConfig;
        classpathLoader = null;
    }

    /**
     * The directory of the configuration file this factory was loaded from, or null.
     */
    public String getBaseFilePath()
    {
        return baseFilePath;
    }

    public void updateBaseFilePath(String baseFilePath)
    {
        this.baseFilePath = baseFilePath;
    }

    /**
     * The class path resource folder the configuration was loaded with, or null.
     */
    public String getBaseResourcePath()
    {
        return baseResourcePath;
    }

    void setBaseResourcePath(String baseResourcePath)
    {
        this.baseResourcePath = baseResourcePath;
    }

    /**
     * The class loading context is never written to a configuration.
     */
    public boolean useInConfig(String propertyName)
    {
        return !"classLoadingContext".equals(propertyName);
    }

    @Override
    protected Class loadJavaClass(String name) throws ClassNotFoundException
    {
        try
        {
            return (classLoadingContext != null) ? classLoadingContext.classForName(name) : super.loadJavaClass(name);
        }
        catch (ClassNotFoundException e)
        {
            if (classpathConfig == null)
            {
                throw e;
            }
            if (classpathLoader == null)
            {
                classpathLoader = classpathConfig.newClassLoader(NdDynObjFactory.class.getClassLoader());
            }
            return Class.forName(name, true, classpathLoader);
        }
    }

    /**
     * Creates the instance and, when this factory knows its base file path, passes it on to an
     * instance that consumes one.
     */
    @Override
    public Object newInstance(Object[] args)
    {
        Object instance = super.newInstance(args);
        if ((baseFilePath != null) && (instance instanceof NdDynObjFilePathConsumer))
        {
            try
            {
                ((NdDynObjFilePathConsumer)instance).updateBaseFilePath(baseFilePath);
            }
            catch (IOException e)
            {
                throw new NdDynObjRuntimeException(e);
            }
        }
        return instance;
    }
}
