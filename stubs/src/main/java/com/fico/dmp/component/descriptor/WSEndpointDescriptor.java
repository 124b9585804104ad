/* Stand-in for the DMP hosting platform's SOAP endpoint descriptor (com.fico.dmp.component.descriptor.WSEndpointDescriptor). */
package com.fico.dmp.component.descriptor;

public class WSEndpointDescriptor extends EndpointDescriptor
{
    private String operation;

    public void setOperation(String operation)
    {
        this.operation = operation;
    }
}
