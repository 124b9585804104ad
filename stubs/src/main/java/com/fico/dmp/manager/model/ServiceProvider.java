/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ServiceProvider): the provider of a service (S3 ...), as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

public class ServiceProvider
{
    private String type, url;

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }
}
