package com.quarilix.server.config;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;
import com.quarilix.server.management.config.NdMgmtBeanPublisherServerFactory;
import com.quarilix.server.management.config.NdMgmtConnectorFactory;
import com.quarilix.server.management.config.NdServerMgmtBeanFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

/**
 * This class enables an {@link NdMgmtBeanConfig} to be configured and written using reflection.
 */
public class NdMgmtBeanConfig extends NdAbstractDynObjConfigurationItem implements NdClassLoadingContextConsumer {

    /**
     * Sets the class loading context used by the consumer.
     * @param iClassLoadingContext The class loading context used by the consumer.
     */
    @Override
    public void setClassLoadingContext(final NdClassLoadingContext iClassLoadingContext) {
        // Both factories are never null, because they are initialised at declaration and the
        // setters reject null. The context can therefore always be forwarded to both.
        publisherServerFactory.setClassLoadingContext(iClassLoadingContext);
        serverMgmtBeanFactory.setClassLoadingContext(iClassLoadingContext);
    }

    /**
     * Returns the factory used to generate the server management bean used by the management server.
     * @return The server management bean factory.
     */
    public NdServerMgmtBeanFactory getServerMgmtBeanFactory() {
        return (serverMgmtBeanFactory);
    }

    /**
     * Sets the factory used to generate the server management bean used by the management server.
     * @param iServerMgmtBeanFactory The new server management bean factory.
     */
    public void setServerMgmtBeanFactory(final NdServerMgmtBeanFactory iServerMgmtBeanFactory) {
        // Rejecting null keeps the non-null rule that setClassLoadingContext and useInConfig rely
        // on.
        if (iServerMgmtBeanFactory == null) {
            throw (new IllegalArgumentException(NdStrings.getString("ServerManagementBeanFactoryCannotBeNull")));
        }

        serverMgmtBeanFactory = iServerMgmtBeanFactory;
    }

    /**
     * Returns the management bean publisher server factory used to start publishing management beans.
     * @return The publisher server factory.
     */
    public NdMgmtBeanPublisherServerFactory getPublisherServerFactory() {
        final NdMgmtConnectorFactory mgmtConnectorFactory; // management connector factory

        // The connector factory may be absent, and then the publisher factory is returned as is.
        mgmtConnectorFactory = publisherServerFactory.getMgmtConnectorFactory();
        if (mgmtConnectorFactory != null) {
            if (mgmtConnectorFactory.getConnectionName() == null) {
                // Reading this property fills in "Server" as the connection name when none is set.
                // A configuration written after this getter has run therefore includes that name.
                mgmtConnectorFactory.setConnectionName("Server");
            }
        }

        return (publisherServerFactory);
    }

    /**
     * Sets the management bean publisher server factory used to start publishing management beans.
     * @param iPublisherServerFactory The new publisher server factory.
     */
    public void setPublisherServerFactory(final NdMgmtBeanPublisherServerFactory iPublisherServerFactory) {
        // Rejecting null keeps the non-null rule that setClassLoadingContext and useInConfig rely
        // on.
        if (iPublisherServerFactory == null) {
            throw (new IllegalArgumentException(NdStrings.getString("PublisherServerFactoryCannotBeNull")));
        }

        publisherServerFactory = iPublisherServerFactory;
    }

    /**
     * Returns whether a property is used in configuration loaded from a resource.
     * @param iProperty The property name.
     * @return Whether the property is used in configuration loaded from a resource.
     */
    @Override
    public boolean useInConfig(final String iProperty) {
        if ("serverMgmtBeanFactory".equals(iProperty)) {
            // A factory still at its defaults is left out of the configuration; only a changed one
            // is handed to the superclass to decide.
            if (serverMgmtBeanFactory.obtainIsDefault()) {
                return (false);
            }
            else {
                return (super.useInConfig(iProperty));
            }
        }
        else if ("publisherServerFactory".equals(iProperty)) {
            if (publisherServerFactory.obtainIsDefault()) {
                return (false);
            }
            else {
                return (super.useInConfig(iProperty));
            }
        }
        else if ("classLoadingContext".equals(iProperty)) {
            // The class loading context is never part of the configuration; it is only forwarded
            // to the two factories.
            return (false);
        }
        else {
            return (super.useInConfig(iProperty));
        }
    }

    /** The management bean publisher server factory. */
    private NdMgmtBeanPublisherServerFactory publisherServerFactory = new NdMgmtBeanPublisherServerFactory();

    /** The factory used to generate the server management bean used by the management server. */
    private NdServerMgmtBeanFactory serverMgmtBeanFactory = new NdServerMgmtBeanFactory();
}
