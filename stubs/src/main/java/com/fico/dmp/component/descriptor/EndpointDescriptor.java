/* Stand-in for the DMP hosting platform's endpoint descriptor (com.fico.dmp.component.descriptor.EndpointDescriptor). */
package com.fico.dmp.component.descriptor;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/** An endpoint a component offers, written out as JSON field by field. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class EndpointDescriptor
{
    private String id, name, url;
    private List<String> env;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /** The DMP environments the endpoint is offered in. */
    public void setEnv(List<String> env)
    {
        this.env = env;
    }
}
