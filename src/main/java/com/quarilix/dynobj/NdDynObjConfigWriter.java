package com.quarilix.dynobj;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns Java beans into dynamic objects, the inverse of {@link NdDynObjConfigLoader}. The class of
 * the dynamic object is the bean's fully qualified class name. Every bean property with a getter
 * and a setter is written, unless its value is null or the bean's useInConfig(String) method
 * leaves it out; an array is written as one value per non-null element.
 */
public class NdDynObjConfigWriter
{
    public NdDynObjConfigWriter()
    {
    }

    /**
     * Writes the bean properties of an object, property by property.
     */
    public NdDynObjObject writeResource(Object bean)
        throws InvocationTargetException, IllegalAccessException, InstantiationException, IntrospectionException, ClassNotFoundException
    {
        NdDynObjObject dynObjObject = new NdDynObjObject(bean.getClass().getName());
        Method useInConfig = null;
        try
        {
            useInConfig = bean.getClass().getMethod("useInConfig", String.class);
        }
        catch (NoSuchMethodException e)
        {
            // every property is used
        }
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
        {
            if ((descriptor.getReadMethod() == null) || (descriptor.getWriteMethod() == null)
                || ((useInConfig != null) && !((Boolean)useInConfig.invoke(bean, descriptor.getName())).booleanValue()))
            {
                continue;
            }
            Object value = descriptor.getReadMethod().invoke(bean);
            String name = NdDynObjConfigLoader.propertyTag(descriptor.getName());
            if ((value != null) && value.getClass().isArray())
            {
                for (int i = 0; i < Array.getLength(value); i++)
                {
                    addValue(dynObjObject, name, Array.get(value, i));
                }
            }
            else
            {
                addValue(dynObjObject, name, value);
            }
        }
        return dynObjObject;
    }

    /**
     * Writes one value: a String, a primitive wrapper or an enum as text, a configuration item
     * through its own writeResource method, any other object through {@link #writeResource(Object)}.
     */
    public Object writeValue(Object value)
        throws InvocationTargetException, IllegalAccessException, InstantiationException, IntrospectionException, ClassNotFoundException
    {
        if ((value instanceof String) || (value instanceof Number) || (value instanceof Boolean) || (value instanceof Character))
        {
            return value.toString();
        }
        if (value instanceof Enum)
        {
            return ((Enum<?>)value).name();
        }
        if (value instanceof NdDynObjConfigurationItem)
        {
            return ((NdDynObjConfigurationItem)value).writeResource(this);
        }
        if (value instanceof NdDynObjConfigItem)
        {
            return ((NdDynObjConfigItem)value).writeResource();
        }
        return writeResource(value);
    }

    private void addValue(NdDynObjObject dynObjObject, String name, Object value)
        throws InvocationTargetException, IllegalAccessException, InstantiationException, IntrospectionException, ClassNotFoundException
    {
        Object written = (value == null) ? null : writeValue(value);
        if (written != null)
        {
            dynObjObject.addPropertyValue(name, written);
        }
    }
}
