package com.quarilix.server.config;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;
import com.quarilix.server.management.config.NdDeploymentManagerMgmtBeanFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherServerFactory;
import com.quarilix.server.management.config.NdMgmtConnectorFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

/**
 * Management bean settings for the deployment manager. Both factories start with defaults and can
 * never be null, because the setters reject null.
 */
public class NdDeploymentManagerMgmtBeanConfig extends NdAbstractDynObjConfigurationItem implements NdClassLoadingContextConsumer {
	/* (non-Javadoc)
	 * @see com.quarilix.util.NdClassLoadingContextConsumer#setClassLoadingContext(com.quarilix.util.NdClassLoadingContext)
	 */
	@Override
	public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
		// No null checks are needed, since both fields are set at construction and the setters
		// refuse null.
		this.publisherServerFactory.setClassLoadingContext(classLoadingContext);
		this.deploymentManagerMgmtBeanFactory.setClassLoadingContext(classLoadingContext);
	}

	/**
	 * Returns the deployment manager management bean factory.
	 * 
	 * @return The deployment manager management bean factory.
	 */
	public NdDeploymentManagerMgmtBeanFactory getDeploymentManagerMgmtBeanFactory() {
		return deploymentManagerMgmtBeanFactory;
	}
	
	/**
	 * Sets the deployment manager management bean factory.
	 * 
	 * @param deploymentManagerMgmtBeanFactory
	 *            The deployment manager management bean factory.
	 */
	public void setDeploymentManagerMgmtBeanFactory(NdDeploymentManagerMgmtBeanFactory deploymentManagerMgmtBeanFactory) {
		if (deploymentManagerMgmtBeanFactory == null) {
			throw new IllegalArgumentException(NdStrings.getString("DeploymentManagerManagementBeanFactoryCannotBeNull"));
		}
		this.deploymentManagerMgmtBeanFactory = deploymentManagerMgmtBeanFactory;
	}
	
	public NdMgmtBeanPublisherServerFactory getPublisherServerFactory() {
		// Fills in the connection name "DeploymentManager" only when none is set, and changes the
		// stored connector factory. A name set explicitly is kept. With no connector factory,
		// nothing changes.
		NdMgmtConnectorFactory connectorFactory = this.publisherServerFactory.getMgmtConnectorFactory();
		if (connectorFactory != null && connectorFactory.getConnectionName() == null) {
			connectorFactory.setConnectionName("DeploymentManager");
		}
		return this.publisherServerFactory;
	}
	
	/**
	 * Sets the publisher server factory.
	 * 
	 * @param publisherServerFactory
	 *            The new publisher server factory.
	 */
	public void setPublisherServerFactory(NdMgmtBeanPublisherServerFactory publisherServerFactory) {
		if (publisherServerFactory == null) {
			throw new IllegalArgumentException(NdStrings.getString("PublisherServerFactoryCannotBeNull"));
		}
		this.publisherServerFactory = publisherServerFactory;
	}

	/**
	 * Indicates whether the configuration property should be used when creating
	 * a dynamic object equivalent of this configuration.
	 * 
	 * <p>
	 * Note: Always use singular form for property names, it shouldn't matter
	 * whether the internal implementation stores a property as scalar or array,
	 * it should look the same from the outside.
	 * </p>
	 * 
	 * @param property
	 *            Reference to the property to verify.
	 * 
	 * @return Returns <code>true</code>, if the property should used in the
	 *         config, otherwise <code>false</code>.
	 */
	@Override
	public boolean useInConfig(String property) {
		// Factories still in their default state are left out of the written config, so that only
		// changed settings are written. The class loading context is never written. Everything
		// else is decided by the superclass.
		boolean result = true;
		if ("deploymentManagerMgmtBeanFactory".equals(property)) {
			if (this.deploymentManagerMgmtBeanFactory.obtainIsDefault()) {
				result = false;
			} else {
				result = super.useInConfig(property);
			}
		} else if ("publisherServerFactory".equals(property)) {
			if (this.publisherServerFactory.obtainIsDefault()) {
				result = false;
			} else {
				result = super.useInConfig(property);
			}
		} else if ("classLoadingContext".equals(property)) {
			result = false;
		} else {
			result = super.useInConfig(property);
		}
		return result;
	}

	/* The mgmt bean publisher server factory. */
	private NdMgmtBeanPublisherServerFactory publisherServerFactory = new NdMgmtBeanPublisherServerFactory();
	
	/* The deployment manager's mgmt bean factory. */
	private NdDeploymentManagerMgmtBeanFactory deploymentManagerMgmtBeanFactory = new NdDeploymentManagerMgmtBeanFactory();
}
