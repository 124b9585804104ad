package com.quarilix.dynobj;

import java.util.Set;

/**
 * The class of a dynamic object: its name (a tag such as "ServerConfig" or a fully qualified Java
 * class name) and the names of the properties it declares: those its object holds.
 */
public class NdDynObjClass
{
    private final String name;
    private final Set<String> properties;

    NdDynObjClass(String name, Set<String> properties)
    {
        this.name = name;
        this.properties = properties;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the declared property name, or null when this class declares no such property.
     */
    public String lookupProperty(String propertyName)
    {
        return properties.contains(propertyName) ? propertyName : null;
    }
}
