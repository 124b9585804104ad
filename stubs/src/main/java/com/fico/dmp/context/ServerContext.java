/* Stand-in for the DMP hosting platform's server context (com.fico.dmp.context.ServerContext). */
package com.fico.dmp.context;

public class ServerContext
{
    ServerContext()
    {
    }

    /** The host name the app is reached at, from DMP_APP_DNS. */
    public String getAppDNS()
    {
        return DMPContext.getEnv("DMP_APP_DNS");
    }
}
