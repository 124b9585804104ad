/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ServiceInstance): a service provisioned to a component, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.Map;

public class ServiceInstance
{
    private String serviceId, url;
    private Map<String, Object> options;
    private ServiceProvider serviceProvider;

    public String getServiceId()
    {
        return serviceId;
    }

    public String getUrl()
    {
        return url;
    }

    public Map<String, Object> getOptions()
    {
        return options;
    }

    public ServiceProvider getServiceProvider()
    {
        return serviceProvider;
    }
}
