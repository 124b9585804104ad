/* Stand-in for the DMP hosting platform's context (com.fico.dmp.context.DMPContext): reads its values from the environment. */
package com.fico.dmp.context;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.context.web.WebContext;

/** One context per JVM, so it is there even in static initialisers and outside a DMP. */
public class DMPContext
{
    private static final DMPContext context = new DMPContext();
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final ComponentContext componentContext = new ComponentContext();
    private final SecurityContext securityContext = new SecurityContext();
    private final ServerContext serverContext = new ServerContext();
    private final MetricRegistry metricRegistry = new MetricRegistry();

    public static DMPContext getContext()
    {
        return context;
    }

    /** The environment variable, or else the system property, of that name; null if neither is set. */
    public static String getEnv(String name)
    {
        String value = System.getenv(name);
        return value != null ? value : System.getProperty(name);
    }

    /** The DMP environment (design, staging, production ...) this component runs in. */
    public static String getDmpEnvironment()
    {
        return getEnv("DMP_ENV");
    }

    public static ObjectMapper getObjectMapper()
    {
        return objectMapper;
    }

    public ComponentContext getComponentContext()
    {
        return componentContext;
    }

    public SecurityContext getSecurityContext()
    {
        return securityContext;
    }

    public ServerContext getServerContext()
    {
        return serverContext;
    }

    /** The request this thread is serving, as DMPContextFilter saw it. */
    public WebContext getWebContext()
    {
        return new WebContext();
    }

    public MetricRegistry getMetricRegistry()
    {
        return metricRegistry;
    }
}
