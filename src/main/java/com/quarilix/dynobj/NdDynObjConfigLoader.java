package com.quarilix.dynobj;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Creates Java beans from dynamic objects. The class of a dynamic object is a tag or a fully
 * qualified class name: a tag is looked up in the tag - class name table, then tried after each
 * class search prefix in turn. Each dynamic property names a bean property (its name with the first
 * letter in upper case); its values are converted to the property type (a primitive, a wrapper, a
 * String, an enum, a type with a static valueOf(String), or a nested object created the same way),
 * several values filling an array property. A property the bean lacks is an error unless unused
 * values are allowed.
 */
public class NdDynObjConfigLoader
{
    /** Each package twice, once ending in "Nd" and once in a dot, so tags with and without "Nd" resolve. */
    private static final String[] DEFAULT_CLASS_SEARCH_PREFIXES = { "com.quarilix.dynobj.Nd", "com.quarilix.dynobj." };

    private final NdClassLoadingContext classLoadingContext;
    private String[] classSearchPrefixes = DEFAULT_CLASS_SEARCH_PREFIXES;
    private Hashtable tagToClassNameTable;
    private Hashtable noCompatReadResourceClassNames;
    private boolean allowUnusedValues;
    private String baseResourcePath;

    public NdDynObjConfigLoader()
    {
        this(null);
    }

    public NdDynObjConfigLoader(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    /**
     * Builds a tag - class name table: element 0 of each row is a class name, every later element a
     * tag mapping to it.
     */
    public static Hashtable createTagToClassNameTable(String[][] rows)
    {
        Hashtable table = new Hashtable();
        for (String[] row : rows)
        {
            for (int i = 1; i < row.length; i++)
            {
                table.put(row[i], row[0]);
            }
        }
        return table;
    }

    /**
     * Builds the table of class names whose instances are populated directly, without calling a
     * readResource(NdDynObjObject) method of theirs.
     */
    public static Hashtable createClassHasNoCompatReadResourceMethodTable(String[] classNames)
    {
        Hashtable table = new Hashtable();
        for (String className : classNames)
        {
            table.put(className, Boolean.TRUE);
        }
        return table;
    }

    /**
     * Returns the canonical directory of the file at the given path, or null when the path names no
     * file.
     */
    public static String extractBaseFilePath(String resourcePath) throws IOException
    {
        File file = new File(resourcePath);
        return file.isFile() ? file.getCanonicalFile().getParent() : null;
    }

    public String[] getClassSearchPrefixes()
    {
        return classSearchPrefixes;
    }

    /**
     * Sets the class search prefixes (replacing the current ones), the tag - class name table and
     * the table of classes without a compatible readResource method; either table may be null.
     */
    public void setClassSearchPrefixes(String[] classSearchPrefixes, Hashtable tagToClassNameTable, Hashtable noCompatReadResourceClassNames)
    {
        this.classSearchPrefixes = classSearchPrefixes;
        this.tagToClassNameTable = tagToClassNameTable;
        this.noCompatReadResourceClassNames = noCompatReadResourceClassNames;
    }

    /**
     * Whether dynamic properties that the bean does not have are skipped rather than rejected.
     */
    public void setAllowUnusedValues(boolean allowUnusedValues)
    {
        this.allowUnusedValues = allowUnusedValues;
    }

    /**
     * The class path resource folder handed to every factory this loader creates.
     */
    public void setBaseResourcePath(String baseResourcePath)
    {
        this.baseResourcePath = baseResourcePath;
    }

    /**
     * Creates the bean a dynamic object describes. A configuration item reads itself through this
     * loader; an object with a public readResource(NdDynObjObject) method, unless its class is in
     * the no-compatible-readResource table, reads itself through that method; any other object is
     * populated by {@link #readResource(Object, NdDynObjObject)}. The new object then gets this
     * loader's class loading context, the object's base file path and the base resource path as far
     * as it takes them.
     */
    public Object create(NdDynObjObject dynObjObject)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        Class<?> beanClass = classForName(dynObjObject.getDynObjClass().getName());
        Object bean;
        try
        {
            bean = beanClass.getConstructor().newInstance();
        }
        catch (NoSuchMethodException e)
        {
            throw new InstantiationException(beanClass.getName() + " has no public constructor without arguments");
        }
        if (bean instanceof NdDynObjConfigurationItem)
        {
            ((NdDynObjConfigurationItem)bean).readResource(this, dynObjObject);
        }
        else
        {
            Method compatReadResource = null;
            if ((noCompatReadResourceClassNames == null) || !noCompatReadResourceClassNames.containsKey(beanClass.getName()))
            {
                try
                {
                    compatReadResource = beanClass.getMethod("readResource", NdDynObjObject.class);
                }
                catch (NoSuchMethodException e)
                {
                    // populated directly below
                }
            }
            if (compatReadResource != null)
            {
                try
                {
                    compatReadResource.invoke(bean, dynObjObject);
                }
                catch (InvocationTargetException e)
                {
                    if (e.getCause() instanceof RuntimeException)
                    {
                        throw (RuntimeException)e.getCause();
                    }
                    throw e;
                }
            }
            else
            {
                readResource(bean, dynObjObject);
            }
        }
        if ((classLoadingContext != null) && (bean instanceof NdClassLoadingContextConsumer))
        {
            ((NdClassLoadingContextConsumer)bean).setClassLoadingContext(classLoadingContext);
        }
        if ((dynObjObject.getBaseFilePath() != null) && (bean instanceof NdDynObjFilePathConsumer))
        {
            try
            {
                ((NdDynObjFilePathConsumer)bean).updateBaseFilePath(dynObjObject.getBaseFilePath());
            }
            catch (IOException e)
            {
                throw new NdDynObjRuntimeException(e);
            }
        }
        if ((baseResourcePath != null) && (bean instanceof NdDynObjFactory))
        {
            ((NdDynObjFactory)bean).setBaseResourcePath(baseResourcePath);
        }
        return bean;
    }

    /**
     * Sets the bean properties of an existing object from the properties of a dynamic object.
     * @exception NdDynObjRuntimeException for a property the bean does not have (unless unused
     * values are allowed), several values for a single-valued property or a value that does not
     * convert to the property type
     */
    public void readResource(Object bean, NdDynObjObject dynObjObject)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
        {
            if ((descriptor.getWriteMethod() != null) && (descriptor.getPropertyType() != null))
            {
                properties.put(propertyTag(descriptor.getName()), descriptor);
            }
        }
        for (String name : dynObjObject.getPropertyNames())
        {
            PropertyDescriptor descriptor = properties.get(name);
            if (descriptor == null)
            {
                if (allowUnusedValues)
                {
                    continue;
                }
                throw new NdDynObjRuntimeException(bean.getClass().getName() + " has no property " + name);
            }
            Object[] values = dynObjObject.getPropertyValues(name);
            Class<?> type = descriptor.getPropertyType();
            Object value;
            if (type.isArray())
            {
                value = Array.newInstance(type.getComponentType(), values.length);
                for (int i = 0; i < values.length; i++)
                {
                    Array.set(value, i, convert(values[i], type.getComponentType(), name));
                }
            }
            else if (values.length == 1)
            {
                value = convert(values[0], type, name);
            }
            else
            {
                throw new NdDynObjRuntimeException("Property " + name + " of " + bean.getClass().getName() + " takes one value, not " + values.length);
            }
            descriptor.getWriteMethod().invoke(bean, value);
        }
    }

    /**
     * Returns the first value of a property when it is not a nested object, else null.
     */
    protected Object getPrimitivePropertyValue(NdDynObjObject dynObjObject, String propertyName)
    {
        Object[] values = dynObjObject.getPropertyValues(propertyName);
        return ((values.length > 0) && !(values[0] instanceof NdDynObjObject)) ? values[0] : null;
    }

    private Object convert(Object value, Class<?> type, String propertyName)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, IntrospectionException
    {
        if (value instanceof NdDynObjObject)
        {
            return create((NdDynObjObject)value);
        }
        Class<?> target = type.isPrimitive() ? wrapperType(type) : type;
        if (target.isInstance(value))
        {
            return value;
        }
        String text = value.toString();
        if ((target == Character.class) && (text.length() == 1))
        {
            return Character.valueOf(text.charAt(0));
        }
        try
        {
            Method valueOf = target.getMethod("valueOf", String.class);
            if (Modifier.isStatic(valueOf.getModifiers()) && target.isAssignableFrom(valueOf.getReturnType()))
            {
                return valueOf.invoke(null, text);
            }
        }
        catch (NoSuchMethodException e)
        {
            // no conversion from text
        }
        throw new NdDynObjRuntimeException("Value \"" + text + "\" of property " + propertyName + " is no " + type.getName());
    }

    private Class<?> classForName(String name) throws ClassNotFoundException
    {
        if (name.indexOf('.') < 0)
        {
            String className = (tagToClassNameTable == null) ? null : (String)tagToClassNameTable.get(name);
            if (className != null)
            {
                return loadClass(className);
            }
            for (String prefix : classSearchPrefixes)
            {
                try
                {
                    return loadClass(prefix + name);
                }
                catch (ClassNotFoundException e)
                {
                    // try the next prefix
                }
            }
        }
        return loadClass(name);
    }

    private Class<?> loadClass(String className) throws ClassNotFoundException
    {
        if (classLoadingContext != null)
        {
            return classLoadingContext.classForName(className);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, (loader != null) ? loader : NdDynObjConfigLoader.class.getClassLoader());
    }

    /** The dynamic property name of a bean property: its name with the first letter in upper case. */
    static String propertyTag(String beanPropertyName)
    {
        return Character.toUpperCase(beanPropertyName.charAt(0)) + beanPropertyName.substring(1);
    }

    static Class<?> wrapperType(Class<?> primitiveType)
    {
        return MethodType.methodType(primitiveType).wrap().returnType();
    }
}
