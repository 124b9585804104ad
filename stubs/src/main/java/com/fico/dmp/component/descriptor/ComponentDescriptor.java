/* Stand-in for the DMP hosting platform's component descriptor (com.fico.dmp.component.descriptor.ComponentDescriptor): component.json. */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The UI contributions, and every other property of component.json kept as read. */
public class ComponentDescriptor
{
    private List<UserInterfaceDescriptor> contributions = new ArrayList<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public List<UserInterfaceDescriptor> getContributions()
    {
        return contributions;
    }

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
