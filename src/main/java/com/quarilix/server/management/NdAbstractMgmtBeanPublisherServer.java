/*
 * Holds a management publisher's settings and runs the life of its connector: initialize builds
 * one from the factory set beforehand, names it and starts it, and shutdown stops it. Set the
 * factory before initialize, or no connector exists and shutdown does nothing.
 */
package com.quarilix.server.management;

import com.quarilix.server.management.config.NdMgmtConnectorFactory;
import com.quarilix.util.NdClassLoadingContext;

public abstract class NdAbstractMgmtBeanPublisherServer implements NdMgmtBeanPublisherServer
{
    private NdMgmtConnectorFactory connectorFactory;
    private NdMgmtConnector connector;

    private String publicationDomain;
    private NdClassLoadingContext classLoadingContext;


    public String getPublicationDomain()
    {
        return publicationDomain;
    }

    public void setPublicationDomain(String publicationDomain)
    {
        this.publicationDomain = publicationDomain;
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }


    public void initialize() throws NdManagementException
    {
        // Each call with a factory set replaces the stored connector with a new one.
        if( connectorFactory != null )
        {
            connector = connectorFactory.newMgmtConnector(this);
            // The name comes from the factory and is set before the connector's own initialize
            // runs.
            connector.setConnectionName( connectorFactory.getConnectionName() );
            connector.initialize();
        }
    }

    public void shutdown() throws NdManagementException
    {
        // The connector is null if initialize was never called or found no factory.
        if( connector != null )
        {
            connector.shutdown();
        }
    }

    public void setMgmtConnectorFactory(NdMgmtConnectorFactory connectorFactory)
    {
        this.connectorFactory = connectorFactory;
    }

    public NdMgmtConnectorFactory getMgmtConnectorFactory()
    {
        return connectorFactory;
    }
}
