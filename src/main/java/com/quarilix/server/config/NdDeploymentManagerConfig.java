package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.util.logging.NdLogManagerFactory;
import com.quarilix.util.logging.NdLoggerConfig;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Settings for one deployment manager, read from and written to a dynamic object through the
 * shared default loader and writer. Array properties have singular-named accessors in two forms:
 * one takes or returns the whole array, and one reads or writes a single slot by index.
 */
public class NdDeploymentManagerConfig implements Serializable, NdConfigItem {
	private String name;
	private String baseFilePath;
	/**
	 * Used only while baseFilePath is null. The loader sets it from the config file's location,
	 * and writeResource clears it so it is never written out.
	 */
	private String fallbackBaseFilePath;
	private NdDeploymentManagerFactory deploymentManagerFactory;
	private NdDeploymentManagerEventMulticasterFactory deploymentManagerEventMulticasterFactory;
	private NdDeploymentManagerAsynExceptionMulticasterFactory deploymentManagerAsynExceptionMulticasterFactory;
	/**
	 * These arrays start as null. Each indexed getter or setter throws NullPointerException until
	 * the whole array has been set, and ArrayIndexOutOfBoundsException for an index outside it.
	 * They are stored and returned by reference, so a caller's array and this object share slots.
	 */
	private NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactories;
	private NdDeploymentManagerMonitorFactory[] deploymentManagerMonitorFactories;
	private NdDeploymentManagerExceptionMonitorFactory[] deploymentManagerExceptionMonitorFactories;
	private NdDeploymentManagerSupportFactory[] deploymentManagerSupportFactories;
	private NdSerializedRulesProjectLoaderFactory[] serializedRulesProjectLoaderFactories;
	private NdRulesProjectLoaderFactory[] rulesProjectLoaderFactories;
	private NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactories;
	private NdDeploymentManagerServiceResetExecutorFactory deploymentManagerServiceResetExecutorFactory;
	/**
	 * Defaults to true. memoryProjectCacheEnabled and privateConfig default to false.
	 */
	private boolean localRepositoryEnabled = true;
	private NdDeploymentManagerMgmtBeanConfig deploymentManagerMgmtBeanConfig;
	private NdLogManagerFactory logManagerFactory;
	private NdLoggerConfig[] loggerConfigs;
	private boolean privateConfig;
	private NdProjectCacheStoreFactory[] projectCacheStoreFactories;
	private boolean memoryProjectCacheEnabled;
	/**
	 * Defaults to 0, which is COMPILATION_SERIALIZATION_MODE_NONE. Nothing limits it to the 0 to 3
	 * range of the constants below.
	 */
	private int compilationSerializationMode;
	private boolean useDeploymentClassLoadingContext = true;

	/**
	 * Values for compilationSerializationMode. The setter does not check them, so any int is
	 * stored as given.
	 */
	public static final int COMPILATION_SERIALIZATION_MODE_NONE = 0;
	public static final int COMPILATION_SERIALIZATION_MODE_MIN = 1;
	public static final int COMPILATION_SERIALIZATION_MODE_PROJECT = 2;
	public static final int COMPILATION_SERIALIZATION_MODE_ALL = 3;

	/**
	 * Creates a new <code>NdDeploymentManagerConfig</code>.
	 */
	public NdDeploymentManagerConfig() {
		// The default name comes from the NdStrings resource lookup, not from a literal.
		this(NdStrings.getString("DefaultDeploymentManagerName"));
	}

	/**
	 * Creates a new <code>NdDeploymentManagerConfig</code>.
	 */
	public NdDeploymentManagerConfig(String name) {
		// A null base path is passed on to the deployment manager factory.
		this(name, null);
	}

	/**
	 * Creates a new <code>NdDeploymentManagerConfig</code>.
	 */
	public NdDeploymentManagerConfig(String name,
			String baseFilePath) {
		// baseFilePath is handed only to the new NdDeploymentManagerFactory and is not stored in
		// this.baseFilePath. getBaseFilePath therefore still returns null until a path is set or a
		// fallback is applied. Only these four factories get defaults; every array, the log
		// manager factory and the mgmt bean config stay null.
		this.setName(name);
		this.setDeploymentManagerFactory(new NdDeploymentManagerFactory(baseFilePath));
		this.setDeploymentManagerEventMulticasterFactory(new NdDeploymentManagerEventMulticasterFactory());
		this.setDeploymentManagerServiceResetExecutorFactory(new NdDeploymentManagerServiceResetExecutorFactory());
		this.setDeploymentManagerAsynExceptionMulticasterFactory(new NdDeploymentManagerAsynExceptionMulticasterFactory());
	}

	/**
	 * Gets the {@link String name}.
	 * 
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the {@link String name} property.
	 * 
	 * @param name
	 *            the element name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Indicates whether the private config option is enabled .
	 * 
	 * @return a <code>boolean</code> indicating whether the private config
	 *         option is enabled.
	 */
	public boolean isPrivate() {
		return this.privateConfig;
	}

	/**
	 * Backs isPrivate. Defaults to false.
	 */
	public void setPrivate(boolean privat) {
		this.privateConfig = privat;
	}

	/**
	 * Gets the {@link String baseFilePath}.
	 * 
	 * @return the baseFilePath
	 */
	public String getBaseFilePath() {
		// An explicit path always wins. For example, with baseFilePath "/a" and fallback "/b" this
		// returns "/a". With baseFilePath null it returns "/b", and with both null it returns
		// null.
		String path = this.baseFilePath;
		if (path == null) {
			path = this.fallbackBaseFilePath;
		}
		return path;
	}

	/**
	 * Sets the {@link String baseFilePath} property.
	 * 
	 * @param baseFilePath
	 *            the element baseFilePath
	 */
	public void setBaseFilePath(String baseFilePath) {
		this.baseFilePath = baseFilePath;
	}

	/**
	 * Package-private so that only code in this package, such as the loader, can supply the
	 * fallback.
	 */
	void setFallbackBaseFilePath(String baseFilePath) {
		this.fallbackBaseFilePath = baseFilePath;
	}

	/**
	 * Gets the {@link NdDeploymentManagerFactory deploymentManagerFactory}.
	 * 
	 * @return the deploymentManagerFactory
	 */
	public NdDeploymentManagerFactory getDeploymentManagerFactory() {
		return this.deploymentManagerFactory;
	}

	/**
	 * Sets the {@link NdDeploymentManagerFactory deploymentManagerFactory} property.
	 * 
	 * @param deploymentManagerFactory
	 *            the element deploymentManagerFactory
	 */
	public void setDeploymentManagerFactory(NdDeploymentManagerFactory deploymentManagerFactory) {
		this.deploymentManagerFactory = deploymentManagerFactory;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerServerManagerFactory deploymentManagerServerManagerFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the deploymentManagerServerManagerFactory
	 */
	public NdDeploymentManagerServerManagerFactory getDeploymentManagerServerManagerFactory(
			int index) {
		// Needs deploymentManagerServerManagerFactories to have been set first (see the field rule
		// above). The other indexed getters behave the same way.
		return this.deploymentManagerServerManagerFactories[index];
	}

	/**
	 * Sets the deploymentManagerServerManagerFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param deploymentManagerServerManagerFactory
	 *            the element deploymentManagerServerManagerFactory
	 */
	public void setDeploymentManagerServerManagerFactory(int index,
			NdDeploymentManagerServerManagerFactory deploymentManagerServerManagerFactory) {
		// Writes into the stored array, which may be the caller's own array, and never grows it.
		// The index must be below the length of the array that was set.
		this.deploymentManagerServerManagerFactories[index] = deploymentManagerServerManagerFactory;
	}

	/**
	 * Gets the {@link NdDeploymentManagerServerManagerFactory deploymentManagerServerManagerFactory}.
	 * 
	 * @return the deploymentManagerServerManagerFactory
	 */
	public NdDeploymentManagerServerManagerFactory[] getDeploymentManagerServerManagerFactory() {
		// Returns the internal array itself, not a copy. Changes made through it show up in this
		// config.
		return this.deploymentManagerServerManagerFactories;
	}

	/**
	 * Sets the deploymentManagerServerManagerFactory property.
	 * 
	 * @param deploymentManagerServerManagerFactories
	 *            the element deploymentManagerServerManagerFactories
	 */
	public void setDeploymentManagerServerManagerFactory(
			NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactories) {
		// Keeps the reference. Later indexed sets change this same array.
		this.deploymentManagerServerManagerFactories = deploymentManagerServerManagerFactories;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerEventMulticasterFactory deploymentManagerEventMulticasterFactory}.
	 * 
	 * @return the deploymentManagerEventMulticasterFactory
	 */
	public NdDeploymentManagerEventMulticasterFactory getDeploymentManagerEventMulticasterFactory() {
		return this.deploymentManagerEventMulticasterFactory;
	}

	/**
	 * Sets the deploymentManagerEventMulticasterFactory property.
	 * 
	 * @param deploymentManagerEventMulticasterFactory
	 *            the element deploymentManagerEventMulticasterFactory.
	 */
	public void setDeploymentManagerEventMulticasterFactory(
			NdDeploymentManagerEventMulticasterFactory deploymentManagerEventMulticasterFactory) {
		this.deploymentManagerEventMulticasterFactory = deploymentManagerEventMulticasterFactory;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerAsynExceptionMulticasterFactory deploymentManagerAsynExceptionMulticasterFactory}.
	 * 
	 * @return the deploymentManagerAsynExceptionMulticasterFactory
	 */
	public NdDeploymentManagerAsynExceptionMulticasterFactory getDeploymentManagerAsynExceptionMulticasterFactory() {
		return this.deploymentManagerAsynExceptionMulticasterFactory;
	}

	/**
	 * Sets the deploymentManagerAsynExceptionMulticasterFactory property.
	 * 
	 * @param deploymentManagerAsynExceptionMulticasterFactory
	 *            the element
	 *            deploymentManagerAsynExceptionMulticasterFactory.
	 */
	public void setDeploymentManagerAsynExceptionMulticasterFactory(
			NdDeploymentManagerAsynExceptionMulticasterFactory deploymentManagerAsynExceptionMulticasterFactory) {
		this.deploymentManagerAsynExceptionMulticasterFactory = deploymentManagerAsynExceptionMulticasterFactory;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerServiceResetExecutorFactory deploymentManagerServiceResetExecutorFactory}.
	 * 
	 * @return the deploymentManagerServiceResetExecutorFactory
	 */
	public NdDeploymentManagerServiceResetExecutorFactory getDeploymentManagerServiceResetExecutorFactory() {
		return this.deploymentManagerServiceResetExecutorFactory;
	}

	/**
	 * Sets the deploymentManagerServiceResetExecutorFactory property.
	 * 
	 * @param deploymentManagerServiceResetExecutorFactory
	 *            the element deploymentManagerServiceResetExecutorFactory
	 */
	public void setDeploymentManagerServiceResetExecutorFactory(
			NdDeploymentManagerServiceResetExecutorFactory deploymentManagerServiceResetExecutorFactory) {
		this.deploymentManagerServiceResetExecutorFactory = deploymentManagerServiceResetExecutorFactory;
	}

	/**
	 * Gets the {@link NdDeploymentManagerMonitorFactory deploymentManagerMonitorFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the deploymentManagerMonitorFactory
	 */
	public NdDeploymentManagerMonitorFactory getDeploymentManagerMonitorFactory(int index) {
		return this.deploymentManagerMonitorFactories[index];
	}

	/**
	 * Sets the deploymentManagerMonitorFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param deploymentManagerMonitorFactory
	 *            the element deploymentManagerMonitorFactory
	 */
	public void setDeploymentManagerMonitorFactory(int index,
			NdDeploymentManagerMonitorFactory deploymentManagerMonitorFactory) {
		this.deploymentManagerMonitorFactories[index] = deploymentManagerMonitorFactory;
	}

	/**
	 * Gets the {@link NdDeploymentManagerMonitorFactory deploymentManagerMonitorFactory}.
	 * 
	 * @return the deploymentManagerMonitorFactory
	 */
	public NdDeploymentManagerMonitorFactory[] getDeploymentManagerMonitorFactory() {
		return this.deploymentManagerMonitorFactories;
	}

	/**
	 * Sets the deploymentManagerMonitorFactory property.
	 * 
	 * @param deploymentManagerMonitorFactories
	 *            the element deploymentManagerMonitorFactories
	 */
	public void setDeploymentManagerMonitorFactory(
			NdDeploymentManagerMonitorFactory[] deploymentManagerMonitorFactories) {
		this.deploymentManagerMonitorFactories = deploymentManagerMonitorFactories;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerExceptionMonitorFactory deploymentManagerExceptionMonitorFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the deploymentManagerExceptionMonitorFactory
	 */
	public NdDeploymentManagerExceptionMonitorFactory getDeploymentManagerExceptionMonitorFactory(
			int index) {
		return this.deploymentManagerExceptionMonitorFactories[index];
	}

	/**
	 * Sets the deploymentManagerExceptionMonitorFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param deploymentManagerExceptionMonitorFactory
	 *            the element deploymentManagerExceptionMonitorFactory
	 */
	public void setDeploymentManagerExceptionMonitorFactory(int index,
			NdDeploymentManagerExceptionMonitorFactory deploymentManagerExceptionMonitorFactory) {
		this.deploymentManagerExceptionMonitorFactories[index] = deploymentManagerExceptionMonitorFactory;
	}

	/**
	 * Gets the
	 * {@link NdDeploymentManagerExceptionMonitorFactory deploymentManagerExceptionMonitorFactory}.
	 * 
	 * @return the deploymentManagerExceptionMonitorFactory
	 */
	public NdDeploymentManagerExceptionMonitorFactory[] getDeploymentManagerExceptionMonitorFactory() {
		return this.deploymentManagerExceptionMonitorFactories;
	}

	/**
	 * Sets the deploymentManagerExceptionMonitorFactory property.
	 * 
	 * @param deploymentManagerExceptionMonitorFactories
	 *            the element deploymentManagerExceptionMonitorFactories
	 */
	public void setDeploymentManagerExceptionMonitorFactory(
			NdDeploymentManagerExceptionMonitorFactory[] deploymentManagerExceptionMonitorFactories) {
		this.deploymentManagerExceptionMonitorFactories = deploymentManagerExceptionMonitorFactories;
	}

	/**
	 * Gets the {@link NdDeploymentManagerSupportFactory deploymentManagerSupportFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the deploymentManagerSupportFactory
	 */
	public NdDeploymentManagerSupportFactory getDeploymentManagerSupportFactory(int index) {
		return this.deploymentManagerSupportFactories[index];
	}

	/**
	 * Sets the deploymentManagerSupportFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param deploymentManagerSupportFactory
	 *            the element deploymentManagerSupportFactory
	 */
	public void setDeploymentManagerSupportFactory(int index,
			NdDeploymentManagerSupportFactory deploymentManagerSupportFactory) {
		this.deploymentManagerSupportFactories[index] = deploymentManagerSupportFactory;
	}

	/**
	 * Gets the {@link NdDeploymentManagerSupportFactory deploymentManagerSupportFactory}.
	 * 
	 * @return the deploymentManagerSupportFactory
	 */
	public NdDeploymentManagerSupportFactory[] getDeploymentManagerSupportFactory() {
		return this.deploymentManagerSupportFactories;
	}

	/**
	 * Sets the deploymentManagerSupportFactory property.
	 * 
	 * @param deploymentManagerSupportFactories
	 *            the element deploymentManagerSupportFactories
	 */
	public void setDeploymentManagerSupportFactory(
			NdDeploymentManagerSupportFactory[] deploymentManagerSupportFactories) {
		this.deploymentManagerSupportFactories = deploymentManagerSupportFactories;
	}

	/**
	 * Gets the
	 * {@link NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the serializedRulesProjectLoaderFactory
	 */
	public NdSerializedRulesProjectLoaderFactory getSerializedRulesProjectLoaderFactory(int index) {
		return this.serializedRulesProjectLoaderFactories[index];
	}

	/**
	 * Sets the serializedRulesProjectLoaderFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param serializedRulesProjectLoaderFactory
	 *            the element serializedRulesProjectLoaderFactory
	 */
	public void setSerializedRulesProjectLoaderFactory(int index,
			NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory) {
		this.serializedRulesProjectLoaderFactories[index] = serializedRulesProjectLoaderFactory;
	}

	/**
	 * Gets the {@link NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory}.
	 * 
	 * @return the serializedRulesProjectLoaderFactory
	 */
	public NdSerializedRulesProjectLoaderFactory[] getSerializedRulesProjectLoaderFactory() {
		return this.serializedRulesProjectLoaderFactories;
	}

	/**
	 * Sets the serializedRulesProjectLoaderFactory property.
	 * 
	 * @param serializedRulesProjectLoaderFactories
	 *            the element serializedRulesProjectLoaderFactories
	 */
	public void setSerializedRulesProjectLoaderFactory(
			NdSerializedRulesProjectLoaderFactory[] serializedRulesProjectLoaderFactories) {
		this.serializedRulesProjectLoaderFactories = serializedRulesProjectLoaderFactories;
	}

	/**
	 * Gets the
	 * {@link NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the rulesProjectInnovatorLoaderFactory
	 */
	public NdRulesProjectInnovatorLoaderFactory getRulesProjectInnovatorLoaderFactory(int index) {
		return this.rulesProjectInnovatorLoaderFactories[index];
	}

	/**
	 * Sets the rulesProjectInnovatorLoaderFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param rulesProjectInnovatorLoaderFactory
	 *            the element rulesProjectInnovatorLoaderFactory
	 */
	public void setRulesProjectInnovatorLoaderFactory(int index,
			NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory) {
		this.rulesProjectInnovatorLoaderFactories[index] = rulesProjectInnovatorLoaderFactory;
	}

	/**
	 * Gets the {@link NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory}.
	 * 
	 * @return the rulesProjectInnovatorLoaderFactory
	 */
	public NdRulesProjectInnovatorLoaderFactory[] getRulesProjectInnovatorLoaderFactory() {
		return this.rulesProjectInnovatorLoaderFactories;
	}

	/**
	 * Sets the rulesProjectInnovatorLoaderFactory property.
	 * 
	 * @param rulesProjectInnovatorLoaderFactories
	 *            the element rulesProjectInnovatorLoaderFactories
	 */
	public void setRulesProjectInnovatorLoaderFactory(
			NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactories) {
		this.rulesProjectInnovatorLoaderFactories = rulesProjectInnovatorLoaderFactories;
	}

	/**
	 * Gets the {@link NdRulesProjectLoaderFactory rulesProjectLoaderFactory}
	 * by index.
	 * 
	 * @param index
	 *            the factory index
	 * 
	 * @return the rulesProjectLoaderFactory
	 */
	public NdRulesProjectLoaderFactory getRulesProjectLoaderFactory(int index) {
		return this.rulesProjectLoaderFactories[index];
	}

	/**
	 * Sets the rulesProjectLoaderFactory property.
	 * 
	 * @param index
	 *            the factory index
	 * @param rulesProjectLoaderFactory
	 *            the element rulesProjectLoaderFactory
	 */
	public void setRulesProjectLoaderFactory(int index,
			NdRulesProjectLoaderFactory rulesProjectLoaderFactory) {
		this.rulesProjectLoaderFactories[index] = rulesProjectLoaderFactory;
	}

	/**
	 * Gets the {@link NdRulesProjectLoaderFactory rulesProjectLoaderFactory}.
	 * 
	 * @return the rulesProjectLoaderFactory
	 */
	public NdRulesProjectLoaderFactory[] getRulesProjectLoaderFactory() {
		return this.rulesProjectLoaderFactories;
	}

	/**
	 * Sets the rulesProjectLoaderFactory property.
	 * 
	 * @param rulesProjectLoaderFactories
	 *            the element rulesProjectLoaderFactories
	 */
	public void setRulesProjectLoaderFactory(NdRulesProjectLoaderFactory[] rulesProjectLoaderFactories) {
		this.rulesProjectLoaderFactories = rulesProjectLoaderFactories;
	}

	/**
	 * Defaults to true.
	 */
	public boolean isLocalRepositoryEnabled() {
		return this.localRepositoryEnabled;
	}

	/**
	 * The setter for the flag returned by isLocalRepositoryEnabled. It does not follow the setX
	 * naming of the other properties.
	 */
	public void enableLocalRepository(boolean enabled) {
		this.localRepositoryEnabled = enabled;
	}

	public NdLogManagerFactory getLogManagerFactory() {
		return this.logManagerFactory;
	}

	public void setLogManagerFactory(NdLogManagerFactory factory) {
		this.logManagerFactory = factory;
	}

	/**
	 * Needs setLoggerConfig(NdLoggerConfig[]) to have been called first, or this throws
	 * NullPointerException.
	 */
	public void setLoggerConfig(int index, NdLoggerConfig config) {
		this.loggerConfigs[index] = config;
	}

	public NdLoggerConfig getLoggerConfig(int index) {
		return this.loggerConfigs[index];
	}

	/**
	 * Returns the stored array by reference. It is null until set.
	 */
	public NdLoggerConfig[] getLoggerConfig() {
		return this.loggerConfigs;
	}

	public void setLoggerConfig(NdLoggerConfig[] configs) {
		this.loggerConfigs = configs;
	}

	public NdDeploymentManagerMgmtBeanConfig getDeploymentManagerMgmtBeanConfig() {
		return this.deploymentManagerMgmtBeanConfig;
	}

	public void setDeploymentManagerMgmtBeanConfig(NdDeploymentManagerMgmtBeanConfig deploymentManagerMgmtBeanConfig) {
		this.deploymentManagerMgmtBeanConfig = deploymentManagerMgmtBeanConfig;
	}

	/**
	 * Read a resource into the object.
	 * 
	 * @param resource source object
	 */
	public void readResource(NdDynObjObject resource) {
		// Delegates to the shared default loader. Each reflective checked exception is wrapped in
		// the unchecked NdDeploymentManagerRuntimeException, so callers see no checked exceptions.
		try {
			NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader();
			loader.readResource(this, resource);
		} catch (InvocationTargetException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (InstantiationException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (IntrospectionException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		}
	}

	/**
	 * Write out a representation of this object.
	 * 
	 * @return Returns the object's representation.
	 */
	@Override
	public NdDynObjObject writeResource() {
		//Eliminate the base file path of the fallback.
		this.setFallbackBaseFilePath(null);
		// Clearing the fallback above lasts beyond this call. Afterwards getBaseFilePath returns
		// null unless baseFilePath was set explicitly, even on a config loaded from a file.
		NdDynObjObject dynObject = null;
		try {
			// Uses the shared writer. Reflection failures are wrapped the same way as in
			// readResource.
			NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter();
			dynObject = writer.writeResource(this);
		} catch (InvocationTargetException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (InstantiationException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (IntrospectionException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new NdDeploymentManagerRuntimeException(e);
		}
		return dynObject;
	}

	/**
	 * Indicates whether the configuration property should be used when creating
	 * a dynamic object equivalent of this configuration.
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
	public boolean useInConfig(String property) {
		// Ignores the property name, so every property of this config is included in the dynamic
		// object.
		boolean result = true;

		return result;
	}

	/**
	 * Defaults to false.
	 */
	public boolean isMemoryProjectCacheEnabled() {
		return this.memoryProjectCacheEnabled;
	}

	public void setMemoryProjectCacheEnabled(boolean memoryProjectCacheEnabled) {
		this.memoryProjectCacheEnabled = memoryProjectCacheEnabled;
	}

	/**
	 * Returns the stored array by reference. It is null until set.
	 */
	public NdProjectCacheStoreFactory[] getProjectCacheStoreFactory() {
		return this.projectCacheStoreFactories;
	}

	public void setProjectCacheStoreFactory(NdProjectCacheStoreFactory[] projectCacheStoreFactories) {
		this.projectCacheStoreFactories = projectCacheStoreFactories;
	}

	/**
	 * Throws NullPointerException until the array has been set, and ArrayIndexOutOfBoundsException
	 * for an index outside it.
	 */
	public NdProjectCacheStoreFactory getProjectCacheStoreFactory(int index) {
		return this.projectCacheStoreFactories[index];
	}

	public void setProjectCacheStoreFactory(int index, NdProjectCacheStoreFactory projectCacheStoreFactory) {
		// Writes into the stored array and never grows it.
		this.projectCacheStoreFactories[index] = projectCacheStoreFactory;
	}

	public int getCompilationSerializationMode() {
		return this.compilationSerializationMode;
	}

	public void setCompilationSerializationMode(int newCompilationSerializationMode) {
		// Stored without range checking against the COMPILATION_SERIALIZATION_MODE constants.
		this.compilationSerializationMode = newCompilationSerializationMode;
	}

	/**
	 * Defaults to true.
	 */
	public boolean getUseDeploymentClassLoadingContext() {
		return this.useDeploymentClassLoadingContext;
	}

	public void setUseDeploymentClassLoadingContext(boolean useDeploymentClassLoadingContext) {
		this.useDeploymentClassLoadingContext = useDeploymentClassLoadingContext;
	}
}
