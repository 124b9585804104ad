package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdLogManagerFactory;
import com.quarilix.util.logging.NdLoggerConfig;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * NdServerConfig represents the configuration for a server: its name, its server and service manager factories, the
 * configurations of its services, its supporting factories and monitors, its logging configuration and the
 * configuration of its management beans.
 */
public class NdServerConfig implements Serializable, NdConfigItem
{
 /**
  * The deployment type that represents a .NET deployment. If the server's deployment type is not explicitly defined
  * and the .NET support for the executing JVM is enabled, this indicates the default value.
  * @see #getDeploymentType()
  */
  public static final String DEPLOYMENT_TYPE_DOTNET = "C#";

 /**
  * The deployment type that represents a Java deployment. If the server's deployment type is not explicitly defined,
  * this indicates the default value.
  * @see #getDeploymentType()
  */
  public static final String DEPLOYMENT_TYPE_JAVA = "Java";

 /**
  * The deployment type that represents a COM deployment.
  */
  public static final String DEPLOYMENT_TYPE_COM = "COM";

 /**
  * The name for the property that is used to specify whether or not unused values stored in physical resources are
  * allowed.
  */
  public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

 /**
  * Constructs a new server configuration instance using a default name and no services. Default values are used for
  * the other properties.
  */
  public NdServerConfig()
  {
   // The default name is looked up through NdStrings. With services left null, getServiceConfig()
   // returns null until an array is set.
   this(NdStrings.getString("DefaultServerName"), null);
  }

 /**
  * Constructs a new server configuration instance. A server configuration consists of a name associated with the
  * server and the configuration for each of its supporting services. In addition, other default values are used for
  * various properties.
  * @param name<String>cn the name to be associated with the server
  * @param serviceConfig<NdServiceConfig[]>[] specifies the configurations for the various services required by the
  * server
  */
  public NdServerConfig(String name, NdServiceConfig[] serviceConfig)
  {
   // Passing null for both factory class names still creates factory objects, each built from a
   // null class name.
   this(name, null, null, serviceConfig);
  }

 /**
  * Constructs a new server configuration instance without a base file path. A server configuration consists of a
  * name associated with the server and the configuration for each of its supporting services. In addition, other
  * default values are used for various properties.
  * @param name<String>cn the name to be associated with the server
  * @param serverFactoryClassName<String>cn the factory class name to create server instances from
  * @param serviceManagerFactoryClassName<String>cn the factory class name to create service manager instances from
  * @param serviceConfig<NdServiceConfig[]>[] specifies the configurations for the various services required by the
  * server
  */
  public NdServerConfig(String name, String serverFactoryClassName, String serviceManagerFactoryClassName, NdServiceConfig[] serviceConfig)
  {
   this(name, null, serverFactoryClassName, serviceManagerFactoryClassName, serviceConfig);
  }

 /**
  * Constructs a new server configuration instance. A server configuration consists of a name associated with the
  * server and the configuration for each of its supporting services. In addition, other default values are used for
  * various properties.
  * @param name<String>cn the name to be associated with the server
  * @param baseFilePath<String>cn the default base file path to use
  * @param serverFactoryClassName<String>cn the factory class name to create server instances from
  * @param serviceManagerFactoryClassName<String>cn the factory class name to create service manager instances from
  * @param serviceConfig<NdServiceConfig[]>[] specifies the configurations for the various services required by the
  * server
  */
  public NdServerConfig(String name, String baseFilePath, String serverFactoryClassName, String serviceManagerFactoryClassName, NdServiceConfig[] serviceConfig)
  {
   // After construction, the server, service manager and asynchronous exception multicaster
   // factories are non-null, even when the class names passed in are null. The deployment manager
   // factory array is empty rather than null. The other arrays, and serviceConfig if passed as
   // null, stay null until set.
   setName(name);
   setBaseFilePath(baseFilePath);
   setServerFactory(new NdServerFactory(serverFactoryClassName));
   setServiceManagerFactory(new NdServiceManagerFactory(serviceManagerFactoryClassName));
   setServerAsyncExceptionMulticasterFactory(new NdServerAsyncExceptionMulticasterFactory(null));
   setServiceConfig(serviceConfig);
   setDeploymentManagerServerManagerFactory(new NdDeploymentManagerServerManagerFactory[0]);
  }

 /**
 * Returns the name associated with the server.
 * @return String the name of the server
 */
 public String getName()
 {
  return name;
 }

 /**
 * Sets the name associated with the server.
 * @param name<String>cn the name for the server
 */
 public void setName(String name)
 {
  this.name = name;
 }

 /**
  * Returns whether or not unused values stored in physical resources are allowed.
  * @return boolean true if unused values will be allowed; false otherwise
  */
  public boolean getAllowUnusedValues()
  {
   return allowUnusedValues;
  }

 /**
  * Sets whether or not unused values stored in physical resources are allowed.
  * @param allowUnusedValues<boolean> true if unused values will be allowed; false otherwise
  */
  public void setAllowUnusedValues(boolean allowUnusedValues)
  {
   this.allowUnusedValues = allowUnusedValues;
  }

 /**
  * Returns the flag that specifies whether the caller's context will be included in service session contexts. The
  * value set through setUseCallingContext is returned if one was set; otherwise the default value is returned.
  * @return boolean true if the calling context will be included; false otherwise
  */
  public boolean getUseCallingContext()
  {
   // A null override means setUseCallingContext was never called. After it is called, the default
   // is ignored for good, since nothing in this class resets the override to null.
   boolean useCallingContext = useCallingContextDefault;
   if (useCallingContextOverride != null)
   {
    useCallingContext = useCallingContextOverride.booleanValue();
   }

   return useCallingContext;
  }

 /**
  * Sets the flag that specifies whether the caller's context will be included in service session contexts. Note that
  * this will override the default value that is set.
  * @param useCallingContext<boolean> a flag indicating whether the calling context should be included
  */
  public void setUseCallingContext(boolean useCallingContext)
  {
   useCallingContextOverride = new Boolean(useCallingContext);
  }

 /**
  * Sets the default value to be used for the flag that specifies whether the caller's context will be included in
  * service session contexts.
  * @param useCallingContextDefault<boolean> a flag indicating whether the calling context should be included
  */
  public void useCallingContextDefault(boolean useCallingContextDefault)
  {
   // This changes only the fallback. It has no effect on getUseCallingContext once
   // setUseCallingContext has been called.
   this.useCallingContextDefault = useCallingContextDefault;
  }

 /**
 * Returns the deployment type for the server's resources.
 * @return String the type of deployment for the server's resources
 */
 public String getDeploymentType()
 {
  // The resolution order is as follows. An explicit type always wins. Otherwise .NET support is
  // checked on every call rather than cached, so the result follows the current setting. The .NET
  // branch always yields "C#", because dotNetDeploymentType is never reassigned.
  // deploymentTypeDefault affects only the non-.NET branch.
  String type = null;
  if (deploymentType != null)
  {
   type = deploymentType;
  }
  else
  {
   if (NdDotNETLib.isDotNETSupportEnabled() == false)
   {
    type = defaultDeploymentType;
   }
   else
   {
    type = dotNetDeploymentType;
   }
  }

  return type;
 }

 /**
 * Sets the deployment type for the server's resources.
 * @param deploymentType<String>cn the type of deployment for the server's resources
 */
 public void setDeploymentType(String deploymentType)
 {
  // Null and empty strings are rejected. Once a type has been set, it cannot be cleared back to
  // the derived default through this setter.
  if (deploymentType == null) throw new IllegalArgumentException(NdStrings.getString("IllegalDeploymentTypeNull"));
  if (deploymentType.length() < 1) throw new IllegalArgumentException(NdStrings.getString("IllegalDeploymentTypeZeroLength"));

  this.deploymentType = deploymentType;
 }

/**
 * Sets the default deployment type to use if none is specified.
 * @param defaultDeploymentType<String>cn the default deployment type
 */
 public void deploymentTypeDefault(String defaultDeploymentType)
 {
  // Same rules as setDeploymentType. A default of null or empty is refused, so the non-.NET branch
  // of getDeploymentType never returns null.
  if (defaultDeploymentType == null) throw new IllegalArgumentException(NdStrings.getString("IllegalDeploymentTypeNull"));
  if (defaultDeploymentType.length() < 1) throw new IllegalArgumentException(NdStrings.getString("IllegalDeploymentTypeZeroLength"));

  this.defaultDeploymentType = defaultDeploymentType;
 }

 /**
 * Returns the default base file path to use when resolving file paths for physical resources.
 * @return String the base file path to use for file resources
 */
 public String getBaseFilePath()
 {
  return baseFilePath;
 }

 /**
 * Sets the default base file path to use when resolving file paths for physical resources.
 * @param baseFilePath<String>cn the base file path to use for file resources
 */
 public void setBaseFilePath(String baseFilePath)
 {
  this.baseFilePath = baseFilePath;
 }

 /**
 * Returns the factory to be used in the creation of server instances.
 * @return NdServerFactory the factory to be used in the creation of server instances
 */
 public NdServerFactory getServerFactory()
 {
  return serverFactory;
 }

 /**
 * Sets the factory to be used in the creation of server instances.
 * @param serverFactory<NdServerFactory>cn the factory to be used in the creation of server instances
 */
 public void setServerFactory(NdServerFactory serverFactory)
 {
  this.serverFactory = serverFactory;
 }

 /**
 * Returns the flag that indicates whether the server should be shut down when the reference count for it becomes zero.
 * @return boolean true if the server should be shut down when the reference count for it becomes zero; false otherwise
 */
 public boolean getShutdownOnZeroRefCount()
 {
  return shutdownOnZeroRefCount;
 }

 /**
 * Sets the flag that indicates whether the server should be shut down when the reference count for it becomes zero.
 * @param shutdownOnZeroRefCount<boolean> true if the server should be shut down when the reference count for it
 * becomes zero; false otherwise
 */
 public void setShutdownOnZeroRefCount(boolean shutdownOnZeroRefCount)
 {
  this.shutdownOnZeroRefCount = shutdownOnZeroRefCount;
 }

 /**
  * Returns the flag that indicates whether validation of service session state will be disabled when a service is
  * initialized.
  * @return boolean true if validation will be disabled; false otherwise
  */
  public boolean getDisableValidateServiceSessionOnInitialize()
  {
   return disableValidateServiceSessionOnInitialize;
  }

 /**
  * Sets the flag that indicates whether validation of service session state will be disabled when a service is
  * initialized.
  * @param disableValidateServiceSessionOnInitialize<boolean> true if validation should be disabled; false otherwise
  */
  public void setDisableValidateServiceSessionOnInitialize(boolean disableValidateServiceSessionOnInitialize)
  {
   this.disableValidateServiceSessionOnInitialize = disableValidateServiceSessionOnInitialize;
  }

 /**
 * Returns the factory to be used in the creation of service manager instances.
 * @return NdServiceManagerFactory the factory to be used in the creation of service manager instances
 */
 public NdServiceManagerFactory getServiceManagerFactory()
 {
  return serviceManagerFactory;
 }

 /**
 * Sets the factory to be used in the creation of service manager instances.
 * @param serviceManagerFactory<NdServiceManagerFactory> the factory to be used in the creation of service manager
 * instances
 */
 public void setServiceManagerFactory(NdServiceManagerFactory serviceManagerFactory)
 {
  this.serviceManagerFactory = serviceManagerFactory;
 }

/**
* Returns the factory to be used in the creation of asynchronous exception multicaster instances.
* @return NdServerAsyncExceptionMulticasterFactory the factory to be used in the creation of asynchronous exception
* multicaster instances
*/
 public NdServerAsyncExceptionMulticasterFactory getServerAsyncExceptionMulticasterFactory()
 {
  return serverAsyncExceptionMulticasterFactory;
 }

/**
* Sets the factory to be used in the creation of asynchronous exception multicaster instances.
* @param serverAsyncExceptionMulticasterFactory<NdServerAsyncExceptionMulticasterFactory> the factory to be used in
* the creation of asynchronous exception multicaster instances
*/
 public void setServerAsyncExceptionMulticasterFactory(NdServerAsyncExceptionMulticasterFactory serverAsyncExceptionMulticasterFactory)
 {
  this.serverAsyncExceptionMulticasterFactory = serverAsyncExceptionMulticasterFactory;
 }

 /**
 * Returns the configuration for one of the services required by the server.
 * @param i<int>cn the index specifying the supporting service
 * @return NdServiceConfig the configuration for one of the services required by the server
 */
 public NdServiceConfig getServiceConfig(int i)
 {
  return serviceConfig[i];
 }

 /**
 * Sets the configuration for one of the services required by the server.
 * @param i<int>cn the index specifying the supporting service
 * @param serviceConfig<NdServiceConfig>cn the configuration for one of the services required by the server
 */
 public void setServiceConfig(int i, NdServiceConfig serviceConfig)
 {
  // The indexed setters write into the current array and never grow it. The array must first be
  // set through the array setter, or this throws NullPointerException, and an index outside the
  // array throws ArrayIndexOutOfBoundsException. The same holds for every indexed getter and
  // setter in this class.
  this.serviceConfig[i] = serviceConfig;
 }

 /**
 * Returns all of the supporting service configuration instances.
 * @return NdServiceConfig[] all of the supporting service configuration instances
 */
 public NdServiceConfig[] getServiceConfig()
 {
  // This returns the stored array itself, so element changes made by the caller act directly on
  // this configuration.
  return serviceConfig;
 }

 /**
 * Sets the supporting service configuration instances.
 * @param serviceConfig<NdServiceConfig[]>[] the supporting service configuration instances
 */
 public void setServiceConfig(NdServiceConfig[] serviceConfig)
 {
  // The array is stored as given, not copied, so the caller and this configuration share it. Null
  // is accepted and means no services.
  this.serviceConfig = serviceConfig;
 }

 /**
 * Returns the maximum priority allowed for threads that are part of the server.
 * @return int the maximum priority allowed for threads that are part of the server
 */
 public int getServerThreadGroupMaxPriority()
 {
  return serverThreadGroupMaxPriority;
 }

 /**
 * Sets the maximum priority allowed for threads that are part of the server.
 * @param serverThreadGroupMaxPriority<int>cn the maximum priority allowed for threads that are part of the server
 */
 public void setServerThreadGroupMaxPriority(int serverThreadGroupMaxPriority)
 {
  this.serverThreadGroupMaxPriority = serverThreadGroupMaxPriority;
 }

 /**
 * Returns the maximum priority allowed for threads that are part of the server monitor thread group.
 * @return int the maximum priority allowed for threads that are part of the server monitor thread group
 */
 public int getServerMonitorThreadGroupMaxPriority()
 {
  return serverMonitorThreadGroupMaxPriority;
 }

 /**
 * Sets the maximum priority allowed for threads that are part of the server monitor thread group.
 * @param serverMonitorThreadGroupMaxPriority<int>cn the maximum priority allowed for threads that are part of the
 * server monitor thread group
 */
 public void setServerMonitorThreadGroupMaxPriority(int serverMonitorThreadGroupMaxPriority)
 {
  this.serverMonitorThreadGroupMaxPriority = serverMonitorThreadGroupMaxPriority;
 }

 /**
 * Returns the factory to be used in the creation of a server-level object that is used and shared across the
 * server.
 * @param i<int>cn the index specifying the server-level supporting object
 * @return NdServerSupportFactory the factory to be used in the creation of the server-level supporting object
 */
 public NdServerSupportFactory getServerSupportFactory(int i)
 {
  return serverSupportFactory[i];
 }

 /**
 * Sets the factory to be used in the creation of a server-level object that is used and shared across the server.
 * @param i<int>cn the index specifying the server-level supporting object
 * @param serverSupportFactory<NdServerSupportFactory>cn the factory to be used in the creation of the server-level
 * supporting object
 */
 public void setServerSupportFactory(int i, NdServerSupportFactory serverSupportFactory)
 {
  this.serverSupportFactory[i] = serverSupportFactory;
 }

 /**
 * Returns the factories to be used in the creation of objects that are used and shared across the server.
 * @return NdServerSupportFactory[] the factories to be used in the creation of objects that are used and shared across
 * the server
 */
 public NdServerSupportFactory[] getServerSupportFactory()
 {
  return serverSupportFactory;
 }

 /**
 * Sets the factories to be used in the creation of objects that are used and shared across the server.
 * @param serverSupportFactory<NdServerSupportFactory[]> the factories to be used in the creation of objects that are
 * used and shared across the server
 */
 public void setServerSupportFactory(NdServerSupportFactory[] serverSupportFactory)
 {
  this.serverSupportFactory = serverSupportFactory;
 }

 /**
 * Returns the system output stream monitor factory at the specified index.
 * @param i<int>cn the index for the monitor
 * @return NdSystemOutStreamMonitorFactory the system output stream monitor factory at the specified index
 */
 public NdSystemOutStreamMonitorFactory getSystemOutStreamMonitorFactory(int i)
 {
  return systemOutStreamMonitorFactory[i];
 }

 /**
 * Sets the system output stream monitor factory at the specified index.
 * @param i<int>cn the index for the monitor
 * @param systemOutStreamMonitorFactory<NdSystemOutStreamMonitorFactory> the system output stream monitor factory
 */
 public void setSystemOutStreamMonitorFactory(int i, NdSystemOutStreamMonitorFactory systemOutStreamMonitorFactory)
 {
  this.systemOutStreamMonitorFactory[i] = systemOutStreamMonitorFactory;
 }

 /**
 * Returns the system output stream monitor factory instances.
 * @return NdSystemOutStreamMonitorFactory[] the system output stream monitor factory instances
 */
 public NdSystemOutStreamMonitorFactory[] getSystemOutStreamMonitorFactory()
 {
  return systemOutStreamMonitorFactory;
 }

 /**
 * Sets the system output stream monitor factory instances.
 * @param systemOutStreamMonitorFactory<NdSystemOutStreamMonitorFactory[]> the system output stream monitor factory
 * instances
 */
 public void setSystemOutStreamMonitorFactory(NdSystemOutStreamMonitorFactory[] systemOutStreamMonitorFactory)
 {
  this.systemOutStreamMonitorFactory = systemOutStreamMonitorFactory;
 }

 /**
 * Returns the system error stream monitor factory at the specified index.
 * @param i<int>cn the index for the monitor
 * @return NdSystemErrStreamMonitorFactory the system error stream monitor factory at the specified index
 */
 public NdSystemErrStreamMonitorFactory getSystemErrStreamMonitorFactory(int i)
 {
  return systemErrStreamMonitorFactory[i];
 }

 /**
 * Sets the system error stream monitor factory at the specified index.
 * @param i<int>cn the index for the monitor
 * @param systemErrStreamMonitorFactory<NdSystemErrStreamMonitorFactory> the system error stream monitor factory
 */
 public void setSystemErrStreamMonitorFactory(int i, NdSystemErrStreamMonitorFactory systemErrStreamMonitorFactory)
 {
  this.systemErrStreamMonitorFactory[i] = systemErrStreamMonitorFactory;
 }

 /**
 * Returns the system error stream monitor factory instances.
 * @return NdSystemErrStreamMonitorFactory[] the system error stream monitor factory instances
 */
 public NdSystemErrStreamMonitorFactory[] getSystemErrStreamMonitorFactory()
 {
  return systemErrStreamMonitorFactory;
 }

 /**
 * Sets the system error stream monitor factory instances.
 * @param systemErrStreamMonitorFactory<NdSystemErrStreamMonitorFactory[]> the system error stream monitor factory
 * instances
 */
 public void setSystemErrStreamMonitorFactory(NdSystemErrStreamMonitorFactory[] systemErrStreamMonitorFactory)
 {
  this.systemErrStreamMonitorFactory = systemErrStreamMonitorFactory;
 }

 /**
 * Returns the service manager monitor factory at the specified index.
 * @param i<int>cn the monitor index
 * @return NdServiceManagerMonitorFactory the service manager monitor factory at the specified index
 */
 public NdServiceManagerMonitorFactory getServiceManagerMonitorFactory(int i)
 {
  return serviceManagerMonitorFactory[i];
 }

 /**
 * Sets the service manager monitor factory at the specified index.
 * @param i<int>cn the monitor index
 * @param serviceManagerMonitorFactory<NdServiceManagerMonitorFactory> the service manager monitor factory
 */
 public void setServiceManagerMonitorFactory(int i, NdServiceManagerMonitorFactory serviceManagerMonitorFactory)
 {
  this.serviceManagerMonitorFactory[i] = serviceManagerMonitorFactory;
 }

 /**
 * Returns the service manager monitor factory instances.
 * @return NdServiceManagerMonitorFactory[] the service manager monitor factory instances
 */
 public NdServiceManagerMonitorFactory[] getServiceManagerMonitorFactory()
 {
  return serviceManagerMonitorFactory;
 }

 /**
 * Sets the service manager monitor factory instances.
 * @param serviceManagerMonitorFactory<NdServiceManagerMonitorFactory[]> the service manager monitor factory instances
 */
 public void setServiceManagerMonitorFactory(NdServiceManagerMonitorFactory[] serviceManagerMonitorFactory)
 {
  this.serviceManagerMonitorFactory = serviceManagerMonitorFactory;
 }

 /**
 * Returns the server monitor factory at the specified index.
 * @param i<int>cn the index specifying the monitor
 * @return NdServerMonitorFactory the server monitor factory at the specified index
 */
 public NdServerMonitorFactory getServerMonitorFactory(int i)
 {
  return serverMonitorFactory[i];
 }

 /**
 * Sets the server monitor factory at the specified index.
 * @param i<int>cn the index specifying the monitor
 * @param serverMonitorFactory<NdServerMonitorFactory> the server monitor factory
 */
 public void setServerMonitorFactory(int i, NdServerMonitorFactory serverMonitorFactory)
 {
  this.serverMonitorFactory[i] = serverMonitorFactory;
 }

 /**
 * Returns the server monitor factory instances.
 * @return NdServerMonitorFactory[] the server monitor factory instances
 */
 public NdServerMonitorFactory[] getServerMonitorFactory()
 {
  return serverMonitorFactory;
 }

 /**
 * Sets the server monitor factory instances.
 * @param serverMonitorFactory<NdServerMonitorFactory[]> the server monitor factory instances
 */
 public void setServerMonitorFactory(NdServerMonitorFactory[] serverMonitorFactory)
 {
  this.serverMonitorFactory = serverMonitorFactory;
 }

 /**
 * Returns the deployment manager server manager factory at the specified index.
 * @param i<int>cn the index specifying the manager
 * @return NdDeploymentManagerServerManagerFactory the deployment manager server manager factory at the specified index
 */
 public NdDeploymentManagerServerManagerFactory getDeploymentManagerServerManagerFactory(int i)
 {
  return deploymentManagerServerManagerFactory[i];
 }

 /**
 * Sets the deployment manager server manager factory at the specified index.
 * @param i<int>cn the index specifying the manager
 * @param deploymentManagerServerManagerFactory<NdDeploymentManagerServerManagerFactory> the deployment manager server
 * manager factory
 */
 public void setDeploymentManagerServerManagerFactory(int i, NdDeploymentManagerServerManagerFactory deploymentManagerServerManagerFactory)
 {
  this.deploymentManagerServerManagerFactory[i] = deploymentManagerServerManagerFactory;
 }

 /**
 * Returns the deployment manager server manager factory instances.
 * @return NdDeploymentManagerServerManagerFactory[] the deployment manager server manager factory instances
 */
 public NdDeploymentManagerServerManagerFactory[] getDeploymentManagerServerManagerFactory()
 {
  return deploymentManagerServerManagerFactory;
 }

 /**
 * Sets the deployment manager server manager factory instances.
 * @param deploymentManagerServerManagerFactory<NdDeploymentManagerServerManagerFactory[]> the deployment manager
 * server manager factory instances
 */
 public void setDeploymentManagerServerManagerFactory(NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory)
 {
  // Replacing the empty array set by the constructor with null is accepted; usesThreads then
  // treats it as empty.
  this.deploymentManagerServerManagerFactory = deploymentManagerServerManagerFactory;
 }

/**
* Returns whether the specified factory instance creates a Thread or an object implementing the NdRunnableStoppable
* interface.
* @param factory<NdFactory>cn the factory instance to check
* @return boolean true if the factory's class is a Thread or an NdRunnableStoppable; false otherwise
*/
 private boolean isThreadFactory(NdFactory factory)
 {
  // The test is made on the class the factory reports, not on a created instance. A factory whose
  // class is a Thread or an NdRunnableStoppable counts. A null factory never counts, so unset
  // entries in the arrays are ignored.
  boolean threadFactory = false;
  if (factory != null)
  {
   final Class factoryClass = factory.getJavaClass();
   if ((NdBaseObject.isAssignableFrom(Thread.class, factoryClass)) || (NdBaseObject.isAssignableFrom(NdRunnableStoppable.class, factoryClass)))
   {
    threadFactory = true;
   }
  }

  return threadFactory;
 }

/**
* Returns whether or not an argument index exists for the specified array. A null array has no indices.
* @param array<Object>cn the array to check
* @param argumentIndex<int>cn the argument index in question
* @return boolean true if an argument exists for the specified array; false otherwise
*/
 private boolean hasIndex(Object [] array, int argumentIndex)
 {
  // Only the upper bound is tested. The loops in usesThreads start at 0 and count up, so a
  // negative index never reaches this check. A null array behaves like an empty one.
  return ((array != null) && (argumentIndex < array.length)) ? true : false;
 }

/**
* Returns whether or not the configuration for the server includes the usage of threads in any way.
* @return boolean true if the server uses threads in any way in its configuration; false otherwise
*/
 public boolean usesThreads()
 {
  NdServerSupportFactory[] serverSupportFactoryArray = null;
  NdSystemOutStreamMonitorFactory[] systemOutStreamMonitorFactoryArray = null;
  NdSystemErrStreamMonitorFactory[] systemErrStreamMonitorFactoryArray = null;
  NdServiceManagerMonitorFactory[] serviceManagerMonitorFactoryArray = null;
  NdServerMonitorFactory[] serverMonitorFactoryArray = null;
  NdServerManagementMonitorFactory[] serverManagementMonitorFactoryArray = null;
  NdServiceConfig[] serviceConfigArray = null;
  NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactoryArray = null;

  // The checks return at the first factory or service found to use threads, so their order affects
  // only how much is examined, not the result. A configuration with every array unset answers
  // false.
  int i = 0;
  if (isThreadFactory(getServerFactory()))
  {
   return true;
  }

  if (isThreadFactory(getServiceManagerFactory()))
  {
   return true;
  }

  if (isThreadFactory(getServerAsyncExceptionMulticasterFactory()))
  {
   return true;
  }

  serverSupportFactoryArray = getServerSupportFactory();
  i = 0;
  // Because hasIndex treats null as empty, an unset factory or monitor list is skipped instead of
  // failing.
  while (hasIndex(serverSupportFactoryArray, i) == true)
  {
   if (isThreadFactory(serverSupportFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  systemOutStreamMonitorFactoryArray = getSystemOutStreamMonitorFactory();
  i = 0;
  while (hasIndex(systemOutStreamMonitorFactoryArray, i) == true)
  {
   if (isThreadFactory(systemOutStreamMonitorFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  systemErrStreamMonitorFactoryArray = getSystemErrStreamMonitorFactory();
  i = 0;
  while (hasIndex(systemErrStreamMonitorFactoryArray, i) == true)
  {
   if (isThreadFactory(systemErrStreamMonitorFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  serviceManagerMonitorFactoryArray = getServiceManagerMonitorFactory();
  i = 0;
  while (hasIndex(serviceManagerMonitorFactoryArray, i) == true)
  {
   if (isThreadFactory(serviceManagerMonitorFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  serverMonitorFactoryArray = getServerMonitorFactory();
  i = 0;
  while (hasIndex(serverMonitorFactoryArray, i) == true)
  {
   if (isThreadFactory(serverMonitorFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  serverManagementMonitorFactoryArray = getServerManagementMonitorFactory();
  i = 0;
  while (hasIndex(serverManagementMonitorFactoryArray, i) == true)
  {
   if (isThreadFactory(serverManagementMonitorFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  serviceConfigArray = getServiceConfig();
  i = 0;
  while (hasIndex(serviceConfigArray, i) == true)
  {
   // Service configurations are asked through their own usesThreads rather than isThreadFactory,
   // so thread use anywhere inside a service's configuration counts for the whole server.
   if (serviceConfigArray[i].usesThreads())
   {
    return true;
   }

   ++i;
  }

  deploymentManagerServerManagerFactoryArray = getDeploymentManagerServerManagerFactory();
  i = 0;
  while (hasIndex(deploymentManagerServerManagerFactoryArray, i) == true)
  {
   if (isThreadFactory(deploymentManagerServerManagerFactoryArray[i]))
   {
    return true;
   }

   ++i;
  }

  // This server configuration does not use threads.
  return false;
 }

 /**
 * Returns the configuration option at the specified index.
 * @param i<int>cn the index specifying the configuration option
 * @return NdConfigOption the configuration option at the specified index
 */
 public NdConfigOption getConfigOption(int i)
 {
  return configOption[i];
 }

 /**
 * Sets the configuration option at the specified index.
 * @param i<int>cn the index specifying the configuration option
 * @param configOption<NdConfigOption>cn the configuration option
 */
 public void setConfigOption(int i, NdConfigOption configOption)
 {
  this.configOption[i] = configOption;
 }

 /**
 * Returns all of the configuration options for this server.
 * @return NdConfigOption[] the configuration options for this server
 */
 public NdConfigOption[] getConfigOption()
 {
  return configOption;
 }

 /**
 * Sets the configuration options for this server.
 * @param configOption<NdConfigOption[]> the configuration options for this server
 */
 public void setConfigOption(NdConfigOption[] configOption)
 {
  this.configOption = configOption;
 }

/**
* Sets the server management monitor factory instances.
* @param serverManagementMonitorFactory<NdServerManagementMonitorFactory[]> the server management monitor factory
* instances
*/
 public void setServerManagementMonitorFactory(NdServerManagementMonitorFactory[] serverManagementMonitorFactory)
 {
  this.serverManagementMonitorFactory = serverManagementMonitorFactory;
 }

/**
* Returns all server management monitor factory instances.
* @return NdServerManagementMonitorFactory[] the server management monitor factory instances
*/
 public NdServerManagementMonitorFactory[] getServerManagementMonitorFactory()
 {
  return serverManagementMonitorFactory;
 }

/**
* Sets the server management monitor factory at the specified index.
* @param i<int>cn the index specifying the monitor
* @param serverManagementMonitorFactory<NdServerManagementMonitorFactory> the server management monitor factory
*/
 public void setServerManagementMonitorFactory(int i, NdServerManagementMonitorFactory serverManagementMonitorFactory)
 {
  this.serverManagementMonitorFactory[i] = serverManagementMonitorFactory;
 }

/**
* Returns the server management monitor factory at the specified index.
* @param i<int>cn the index specifying the monitor
* @return NdServerManagementMonitorFactory the server management monitor factory at the specified index
*/
 public NdServerManagementMonitorFactory getServerManagementMonitorFactory(int i)
 {
  return serverManagementMonitorFactory[i];
 }

 /**
 * Returns the configuration information for the server management beans.
 * @return NdMgmtBeanConfig the configuration information for the server management beans
 */
 public NdMgmtBeanConfig getMgmtBeanConfig()
 {
  return mgmtBeanConfig;
 }

 /**
 * Sets the configuration information for the server management beans.
 * @param mgmtBeanConfig<NdMgmtBeanConfig> the configuration information for the server management beans
 */
 public void setMgmtBeanConfig(NdMgmtBeanConfig mgmtBeanConfig)
 {
  this.mgmtBeanConfig = mgmtBeanConfig;
 }

 /**
 * Returns the log manager factory of the server configuration.
 * @return NdLogManagerFactory the log manager factory of the server configuration
 */
 public NdLogManagerFactory getLogManagerFactory()
 {
  return logManagerFactory;
 }

 /**
 * Sets the log manager factory of the server configuration.
 * @param logManagerFactory<NdLogManagerFactory>cn the log manager factory
 */
 public void setLogManagerFactory(NdLogManagerFactory logManagerFactory)
 {
  this.logManagerFactory = logManagerFactory;
 }

 /**
 * Sets the configuration information for a specific logger.
 * @param i<int>cn the index specifying the logger
 * @param loggerConfig<NdLoggerConfig>cn the configuration for the logger
 */
 public void setLoggerConfig(int i, NdLoggerConfig loggerConfig)
 {
  this.loggerConfig[i] = loggerConfig;
 }

 /**
 * Returns the configuration information for a specific logger.
 * @param i<int>cn the index specifying the logger
 * @return NdLoggerConfig the configuration information for a specific logger
 */
 public NdLoggerConfig getLoggerConfig(int i)
 {
  return loggerConfig[i];
 }

 /**
 * Returns the configuration information for each logger to be configured.
 * @return NdLoggerConfig[] the configuration information for each logger to be configured
 */
 public NdLoggerConfig[] getLoggerConfig()
 {
  return loggerConfig;
 }

 /**
 * Sets the configuration information for each logger to be configured.
 * @param loggerConfig<NdLoggerConfig[]> the configuration information for each logger to be configured
 */
 public void setLoggerConfig(NdLoggerConfig[] loggerConfig)
 {
  this.loggerConfig = loggerConfig;
 }

 /**
 * Propagates the server-level base file path to all of the service configurations and sets it in each service
 * configuration where it is not defined.
 * @param resourcePath<String> the path from which the server configuration is being loaded, if defined
 * @exception IOException if a base file path is known but the server defines no services
 */
 void propagateBaseFilePath(String resourcePath) throws IOException
 {
  // The path derived from the resource path lives only in this local variable. The server's own
  // base file path stays null, and only the services receive the derived value.
  String baseFilePath = getBaseFilePath();

  // If the server-level base file path is not defined, derive it from the resource path, if one is given.
  if (baseFilePath == null)
  {
   if (resourcePath != null)
   {
    baseFilePath = NdDynObjConfigLoader.extractBaseFilePath(resourcePath);
   }
  }

  // Nothing happens when neither a server path nor a resource path is known, even if no services
  // are defined. The missing-services error is raised only when there is a path to hand out.
  if (baseFilePath != null)
  {
   NdServiceConfig[] serviceConfigArray = getServiceConfig();
   if (serviceConfigArray == null)
   {
    // A checked IOException is used here, so the failure surfaces the same way during
    // serialization as during loading. The message carries the server name.
    throw new IOException(NdStrings.formatWithArg("ServerDoesNotDefineAnyService", getName()));
   }

   for (int i=0; i<serviceConfigArray.length; ++i)
   {
    // Services that already have a base file path keep it; the server value only fills gaps.
    // Calling this again therefore changes nothing further, and an empty service array passes
    // through untouched.
    if (serviceConfigArray[i].getBaseFilePath() == null)
    {
     serviceConfigArray[i].setBaseFilePath(baseFilePath);
    }
   }
  }
 }

 /**
  * Serialization first copies the server-level base file path into every service configuration
  * that has none, so the stream carries resolved paths. This changes this object's services as a
  * side effect. Passing null means only the server's own path is used and no resource path is
  * consulted. If a base path is set but no services are, the IOException from
  * propagateBaseFilePath stops serialization before anything is written.
  */
 private void writeObject(ObjectOutputStream objectOutputStream) throws IOException
 {
  // Propagate the server configuration's base file path (if defined) to each service configuration.
  propagateBaseFilePath(null);
  NdDotNETLib.defaultWriteObjectHelper(objectOutputStream, this);
 }

 private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
 {
  NdDotNETLib.defaultReadObjectHelper(objectInputStream, this);
 }

/**
* Returns whether or not the specified property should be used in the server configuration.
* @param propertyName<String>cn the name of the property to check
* @return boolean true if and only if the property should be used in the server configuration
*/
 public boolean useInConfig(String propertyName)
 {
  // configOption and deploymentType are always reported as excluded.
  // disableValidateServiceSessionOnInitialize is reported as included only while it is true, so
  // its false value counts the same as absent. A null propertyName throws NullPointerException at
  // the first equals.
  boolean useInConfig = true;

  if (propertyName.equals("configOption"))
  {
   useInConfig = false;
  }
  else if (propertyName.equals("deploymentType"))
  {
   useInConfig = false;
  }
  else if (propertyName.equals("disableValidateServiceSessionOnInitialize"))
  {
   useInConfig = disableValidateServiceSessionOnInitialize;
  }

  return useInConfig;
 }

/**
* Configures the server configuration information from a resource-based representation of an instance of this
* class.
* @param resourceRep<NdDynObjObject>cn the resource-based representation containing the server configuration
* information
* @exception NdServerRuntimeException wrapping any reflection, instantiation, introspection or class loading failure
*/
 public void readResource(NdDynObjObject resourceRep)
 {
  try
  {
   // The loader fills this object in place from the resource representation. Its checked
   // reflection, introspection and class-loading failures are each wrapped in the unchecked
   // NdServerRuntimeException, so readResource declares no checked exceptions.
   NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, resourceRep);
  }
  catch (InvocationTargetException ie)
  {
   throw new NdServerRuntimeException(ie);
  }
  catch (IllegalAccessException iae)
  {
   throw new NdServerRuntimeException(iae);
  }
  catch (InstantiationException ie)
  {
   throw new NdServerRuntimeException(ie);
  }
  catch (IntrospectionException ie)
  {
   throw new NdServerRuntimeException(ie);
  }
  catch (ClassNotFoundException cnfe)
  {
   throw new NdServerRuntimeException(cnfe);
  }
 }

/**
* Creates a resource-based representation for the server configuration.
* @return NdDynObjObject the resource-based representation for the server configuration information
* @exception NdServerRuntimeException wrapping any reflection, instantiation, introspection or class loading failure
*/
 @Override
 public NdDynObjObject writeResource()
 {
  NdDynObjObject ret = null;

  try
  {
   // The wrapping works as in readResource. Every failure path throws, so ret is returned only
   // when the writer succeeded.
   ret = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
  }
  catch (InvocationTargetException ite)
  {
   throw new NdServerRuntimeException(ite);
  }
  catch (IllegalAccessException iae)
  {
   throw new NdServerRuntimeException(iae);
  }
  catch (InstantiationException ie)
  {
   throw new NdServerRuntimeException(ie);
  }
  catch (IntrospectionException ie)
  {
   throw new NdServerRuntimeException(ie);
  }
  catch (ClassNotFoundException cnfe)
  {
   throw new NdServerRuntimeException(cnfe);
  }

  return ret;
 }

 /**
  * "Java" is the result when no type is set and .NET support is off. deploymentTypeDefault
  * replaces it.
  */
 private String defaultDeploymentType = DEPLOYMENT_TYPE_JAVA;
 private String dotNetDeploymentType = DEPLOYMENT_TYPE_DOTNET;

 private boolean allowUnusedValues;

 /**
  * The wrapper type lets null stand for "never set", which is distinct from an explicit false.
  */
 private Boolean useCallingContextOverride;
 private boolean useCallingContextDefault;

 /**
  * Null means no explicit type, and getDeploymentType derives one. A non-null value is never
  * empty, because the setter rejects empty strings.
  */
 private String deploymentType;
 private String name;
 private String baseFilePath;
 private NdServerFactory serverFactory;
 private boolean shutdownOnZeroRefCount;
 /**
  * The system property is read as each instance is constructed. Changing it later affects only
  * configurations created afterwards.
  */
 private boolean disableValidateServiceSessionOnInitialize = NdSystemProperties.getBooleanSystemProperty("nd.disableValidateServiceSessionOnInitializeDefault");
 private NdMgmtBeanConfig mgmtBeanConfig;
 private NdLogManagerFactory logManagerFactory;
 private NdLoggerConfig [] loggerConfig;
 private NdServiceManagerFactory serviceManagerFactory;
 private NdServerAsyncExceptionMulticasterFactory serverAsyncExceptionMulticasterFactory;
 private NdServiceConfig [] serviceConfig;
 private NdServerSupportFactory [] serverSupportFactory;
 private NdSystemOutStreamMonitorFactory [] systemOutStreamMonitorFactory;
 private NdSystemErrStreamMonitorFactory [] systemErrStreamMonitorFactory;
 private NdServiceManagerMonitorFactory [] serviceManagerMonitorFactory;
 private NdServerMonitorFactory [] serverMonitorFactory;
 private NdServerManagementMonitorFactory [] serverManagementMonitorFactory;
 /**
  * The default is Thread.MAX_PRIORITY, which is 10. The setters accept any int without a range
  * check.
  */
 private int serverThreadGroupMaxPriority = Thread.MAX_PRIORITY;
 private int serverMonitorThreadGroupMaxPriority = Thread.MAX_PRIORITY;

 private NdConfigOption [] configOption;
 /**
  * The constructor sets this to an empty array, unlike the other factory arrays, which start as
  * null.
  */
 private NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory;
}
