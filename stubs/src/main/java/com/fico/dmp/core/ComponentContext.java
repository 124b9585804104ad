/* Stand-in for the DMP hosting platform's event component context (com.fico.dmp.core.ComponentContext): who an ADM event is about. */
package com.fico.dmp.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ComponentContext
{
    private final SolutionContext solutionContext;
    private String componentId, componentInstanceId, componentPrototypeId, serviceType, namespaceId, requestURI,
        soapOperationName, dmpEnvironment;

    public ComponentContext(SolutionContext solutionContext)
    {
        this.solutionContext = solutionContext;
    }

    public SolutionContext getSolutionContext()
    {
        return solutionContext;
    }

    public String getComponentId()
    {
        return componentId;
    }

    public void setComponentId(String componentId)
    {
        this.componentId = componentId;
    }

    public String getComponentInstanceId()
    {
        return componentInstanceId;
    }

    public void setComponentInstanceId(String componentInstanceId)
    {
        this.componentInstanceId = componentInstanceId;
    }

    public String getComponentPrototypeId()
    {
        return componentPrototypeId;
    }

    public void setComponentPrototypeId(String componentPrototypeId)
    {
        this.componentPrototypeId = componentPrototypeId;
    }

    public String getServiceType()
    {
        return serviceType;
    }

    public void setServiceType(String serviceType)
    {
        this.serviceType = serviceType;
    }

    public void setNamespaceId(String namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    public void setRequestURI(String requestURI)
    {
        this.requestURI = requestURI;
    }

    public void setSoapOperationName(String soapOperationName)
    {
        this.soapOperationName = soapOperationName;
    }

    public String getDmpEnvironment()
    {
        return dmpEnvironment;
    }

    public void setDmpEnvironment(String dmpEnvironment)
    {
        this.dmpEnvironment = dmpEnvironment;
    }
}
