/* Stand-in for the DMP hosting platform's REST endpoint descriptor (com.fico.dmp.component.descriptor.RESTEndpointDescriptor). */
package com.fico.dmp.component.descriptor;

import java.util.List;

public class RESTEndpointDescriptor extends EndpointDescriptor
{
    private String type, method;
    private List<String> consumes, produces;

    public void setType(String type)
    {
        this.type = type;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public void setConsumes(List<String> consumes)
    {
        this.consumes = consumes;
    }

    public void setProduces(List<String> produces)
    {
        this.produces = produces;
    }
}
