/*
 * Declares a server that registers management beans under a full name within a settable
 * publication domain. It has an initialize and shutdown lifecycle that may fail with
 * NdManagementException, and it also acts as a class loading context provider and consumer.
 */
package com.quarilix.server.management;

import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdClassLoadingContextProvider;

public interface NdMgmtBeanPublisherServer extends NdClassLoadingContextProvider, NdClassLoadingContextConsumer
{
    /**
     * These are shared domain names, but setPublicationDomain takes any String, not only these
     * two.
     */
    public static final String SERVER_MANAGEMENT_DOMAIN = "Server";
    public static final String DEPLOYMENT_MANAGER_MANAGEMENT_DOMAIN = "DeploymentManager";

    public String getPublicationDomain();
    public void setPublicationDomain(String domain);

    public void initialize() throws NdManagementException;
    public void shutdown() throws NdManagementException;

    /**
     * Each bean object is passed with its full name. Unlike initialize and shutdown, neither
     * method declares a checked exception.
     */
    public void publish(Object bean, String fullBeanName);
    public void unpublish(Object bean, String fullBeanName);
}
