/* Stand-in for the DMP hosting platform's SOAP endpoint descriptor (com.fico.dmp.component.descriptor.WSEndpointDescriptor). */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

public class WSEndpointDescriptor extends EndpointDescriptor
{
    private String operation;
    @JsonIgnore
    private final Map<String, String> otherAttributes = new LinkedHashMap<>();

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /** Any further attribute, written beside the fixed ones. */
    public void setOtherAttribute(String name, String value)
    {
        otherAttributes.put(name, value);
    }

    @JsonAnyGetter
    Map<String, String> otherAttributes()
    {
        return otherAttributes;
    }
}
