/* Stand-in for the DMP hosting platform's UI contribution (com.fico.dmp.component.descriptor.UserInterfaceDescriptor). */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/** A contribution's properties, kept as read. */
public class UserInterfaceDescriptor
{
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    Map<String, Object> properties()
    {
        return properties;
    }

    @JsonAnySetter
    void property(String name, Object value)
    {
        properties.put(name, value);
    }
}
