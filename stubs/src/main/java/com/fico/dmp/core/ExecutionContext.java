/* Stand-in for the DMP hosting platform's execution context (com.fico.dmp.core.ExecutionContext): one evaluation, for ADM events. */
package com.fico.dmp.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.UUID;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ExecutionContext
{
    private final ComponentContext componentContext;
    private String solutionRequestId, componentRequestId = UUID.randomUUID().toString(), payload;

    /** A new evaluation with its own component request id; without a solution request id it starts one. */
    public ExecutionContext(ComponentContext componentContext, String solutionRequestId)
    {
        this.componentContext = componentContext;
        this.solutionRequestId = solutionRequestId != null ? solutionRequestId : UUID.randomUUID().toString();
    }

    public ComponentContext getComponentContext()
    {
        return componentContext;
    }

    public String getSolutionRequestId()
    {
        return solutionRequestId;
    }

    public void setSolutionRequestId(String solutionRequestId)
    {
        this.solutionRequestId = solutionRequestId;
    }

    public String getComponentRequestId()
    {
        return componentRequestId;
    }

    public void setComponentRequestId(String componentRequestId)
    {
        this.componentRequestId = componentRequestId;
    }

    public String getPayload()
    {
        return payload;
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }
}
