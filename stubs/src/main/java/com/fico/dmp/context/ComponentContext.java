/* Stand-in for the DMP hosting platform's component context (com.fico.dmp.context.ComponentContext): ids from the environment. */
package com.fico.dmp.context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ServiceInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ComponentContext
{
    ComponentContext()
    {
    }

    public String getComponentUUID()
    {
        return DMPContext.getEnv("DMP_COMPONENT_UUID");
    }

    public String getComponentInstanceUUID()
    {
        return DMPContext.getEnv("DMP_COMPONENT_INSTANCE_UUID");
    }

    public String getComponentPrototypeUUID()
    {
        return DMPContext.getEnv("DMP_COMPONENT_PROTOTYPE_UUID");
    }

    public String getSolutionUUID()
    {
        return DMPContext.getEnv("DMP_SOLUTION_UUID");
    }

    /** The services provisioned to the component: the JSON array in DMP_SERVICES, none if unset. */
    public List<ServiceInstance> listServices() throws DMPException
    {
        String json = DMPContext.getEnv("DMP_SERVICES");
        try
        {
            return json == null ? new ArrayList<>() : DMPContext.getObjectMapper().readValue(json, new TypeReference<List<ServiceInstance>>() {});
        }
        catch (IOException e)
        {
            throw new DMPException("DMP_SERVICES is not a JSON list of services: " + e.getMessage());
        }
    }
}
