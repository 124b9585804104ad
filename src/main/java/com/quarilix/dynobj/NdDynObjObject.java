package com.quarilix.dynobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dynamic object: an instance of an {@link NdDynObjClass} holding, for each property in the order
 * it was added, a list of values. A value is a String (or another primitive wrapper) or a nested
 * NdDynObjObject; a property with several values stands for an array.
 */
public class NdDynObjObject
{
    private final NdDynObjClass dynObjClass;
    private final Map<String, List<Object>> values = new LinkedHashMap<String, List<Object>>();
    private String baseFilePath;

    public NdDynObjObject(String className)
    {
        dynObjClass = new NdDynObjClass(className, values.keySet());
    }

    public NdDynObjClass getDynObjClass()
    {
        return dynObjClass;
    }

    /**
     * Appends a value to a property, declaring the property in this object's class.
     */
    public void addPropertyValue(String propertyName, Object value)
    {
        List<Object> list = values.get(propertyName);
        if (list == null)
        {
            list = new ArrayList<Object>();
            values.put(propertyName, list);
        }
        list.add(value);
    }

    public String[] getPropertyNames()
    {
        return values.keySet().toArray(new String[values.size()]);
    }

    /**
     * Returns the values of a property in order; empty when the property has none.
     */
    public Object[] getPropertyValues(String propertyName)
    {
        List<Object> list = values.get(propertyName);
        return list == null ? new Object[0] : list.toArray();
    }

    /**
     * The directory of the file this object was read from, or null when it came from elsewhere.
     */
    public String getBaseFilePath()
    {
        return baseFilePath;
    }

    public void setBaseFilePath(String baseFilePath)
    {
        this.baseFilePath = baseFilePath;
    }
}
