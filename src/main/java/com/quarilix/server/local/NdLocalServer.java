package com.quarilix.server.local;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.security.NdSecurityManagerFactory;
import com.quarilix.server.base.NdManagedMonitoredServer;
import com.quarilix.server.base.NdManagedServer;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.base.NdServerManager;
import com.quarilix.server.base.NdServerMonitorThreadGroup;
import com.quarilix.server.base.NdServerStatistics;
import com.quarilix.server.base.NdServerThreadGroup;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManager;
import com.quarilix.server.base.NdServiceManagerException;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServiceStatistics;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdMgmtBeanConfig;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerManagementMonitorFactory;
import com.quarilix.server.config.NdServerMonitorFactory;
import com.quarilix.server.config.NdServerSupportFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceManagerMonitorFactory;
import com.quarilix.server.config.NdSystemErrStreamMonitorFactory;
import com.quarilix.server.config.NdSystemOutStreamMonitorFactory;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManagerBase;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.NdDefaultServerMgmtBean;
import com.quarilix.server.management.NdManagementException;
import com.quarilix.server.management.NdMgmtBeanBase;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.server.management.NdServerMgmtBean;
import com.quarilix.server.management.config.NdMgmtBeanPublisherServerFactory;
import com.quarilix.server.management.config.NdServerMgmtBeanFactory;
import com.quarilix.server.management.config.NdServiceMgmtBeanFactory;
import com.quarilix.system.NdAsyncExceptionMulticaster;
import com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster;
import com.quarilix.system.NdConnectableAdapter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdExportableAdapter;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.system.NdStringWriterListener;
import com.quarilix.system.NdSystemStreamsMonitor;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.FeatureGate;
import com.quarilix.util.ProbeException;
import com.quarilix.util.logging.NdLogManager;
import com.quarilix.util.logging.NdLogManagerFactory;
import com.quarilix.util.logging.NdLoggerConfig;

import java.io.IOException;
import java.util.Vector;

/**
 * Implementation of the NetScript Server interface to the local server JVM.
 */
public class NdLocalServer implements NdServer, NdManagedMonitoredServer, NdManagedServer, NdMonitoredSystemOutStream, NdMonitoredSystemErrStream
{
	private String firstText;
	private String secondText;
	private NdLocalServiceManager serviceManager;
	private NdServerId serverId;
	private NdExceptionListener exceptionMulticaster;
	private LocalServerExceptionListener exceptionForwarder;
	private NdRuntimeExceptionHandler runtimeExceptionHandler;
	private Vector stoppables;
	private Vector connectableAdapters;
	private Vector exportableAdapters;
	private Vector outStreamListeners;
	private Vector errStreamListeners;
	private Vector exceptionListeners;
	private Vector serviceManagerListeners;
	private NdSystemStreamsMonitor systemStreamsMonitor;
	private NdServerConfig serverConfig;
	private Vector deploymentManagerServerManagers;

	/**
	 * Server management listeners for receiving management and state change events.
	 */
	private volatile Vector serverManagementListeners;

	/**
	 * Server management listeners for receiving management and state change events which will be removed
	 * upon shutdown of the server.
	 */
	private volatile Vector serverManagementListenersToRemove;

	/**
	 * Log manager for the server.
	 */
	private NdLogManager logManager;
	
	/**
	 * Management bean publisher server.
	 * <p>
	 * Null if this server is not being managed.
	 */
  private NdMgmtBeanPublisherServer publisherServer;
  
  /**
   * Management interface for this server.
   */
  private NdServerMgmtBean serverMgmtBean;


	/**
	 * Logging monitors for this server.
	 */
	private Vector loggingMonitors;
	
	/**
	 * Runs once per class load, before any server is configured. The hosted flag and the security
	 * manager are therefore in place for every instance.
	 */
	static
	{
		ProbeException.initialize();
		
		// When running in a DMP, pass on whether the context is hosted on FAC.
		//
		if (NdDMPCommonUtil.isRunningInDMP())
		{
			NdDMPContext dmpContext = NdDMPUtil.getContextFor(false);

			// Without a DMP context the hosted flag is left as it is.
			if (dmpContext != null) FeatureGate.setHosted(dmpContext.isHostedOnFAC());
		}
		
		// Install the security manager.
		//
		NdSecurityManagerFactory.install();
	}
	
	
	public static NdServerConfig getConfig(String indName) throws NdLocalServerException
	{
		return getConfig(indName, null);
	}

	public static NdServerConfig getConfig(String indName, Object[] appMethodArg) throws NdLocalServerException
	{
		return getConfig(indName, appMethodArg, null);
	}
	
	/**
	 * A null or empty indName fails with IllegalArgumentException before any loading. Loader
	 * failures are rethrown as NdLocalServerException named after indName. A null load result is
	 * returned as is, without applying appMethodArg.
	 */
	public static NdServerConfig getConfig(
	  String indName, 
	  Object[] appMethodArg, 
	  NdClassLoadingContext classLoadingContext
	  ) throws NdLocalServerException
	{
		if (indName == null)
		{
			throw new IllegalArgumentException(NdStrings.lookup("ServerConfigFileURLNull"));
		}
		
		if (indName.length() < 1)
		{
			throw new IllegalArgumentException(NdStrings.lookup("ServerConfigFileURLZeroLength"));
		}
		
		NdServerConfig serverConfig;
		
		try
		{
			serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader(classLoadingContext).load(indName);
		}
		catch(NdServerException e)
		{
			throw new NdLocalServerException(
			  new NdServerId(indName), 
			  NdStrings.formatOne("LoadServerConfigFromFileFailed", indName),
			  e);
		}
		if (appMethodArg != null && serverConfig != null)
		{
			serverConfig.getServerFactory().setJavaMethodArg(appMethodArg);
		}
		return serverConfig;
	}


	public static NdServerConfig getConfig(StringBuffer configBuffer) throws NdLocalServerException
	{
		return getConfig(configBuffer, null);
	}

	public static NdServerConfig getConfig(StringBuffer configBuffer, Object[] appMethodArg) throws NdLocalServerException
	{
		return getConfig(configBuffer, appMethodArg, null);
	}
	
	public static NdServerConfig getConfig(
	  StringBuffer configBuffer, 
	  Object[] appMethodArg, 
	  NdClassLoadingContext classLoadingContext
	  ) throws NdLocalServerException
	{
	  return getConfig(
	    configBuffer, 
	    appMethodArg, 
	    classLoadingContext, 
	    (String)null // baseResourcePath
	    );
	}
	
	/**
	 * If baseResourcePath is given without a class loading context, the loader is locked while the
	 * path is set. The path is reset in finally so later loads through that loader start without
	 * it, even after a failed load. With a context, the path is set and left on that loader.
	 */
	public static NdServerConfig getConfig(
	  StringBuffer configBuffer, 
	  Object[] appMethodArg, 
	  NdClassLoadingContext classLoadingContext,
	  String baseResourcePath
	  ) throws NdLocalServerException
	{
		NdServerConfig serverConfig;
		
		try
		{
		  NdServerConfigLoader configLoader = 
		    NdServerConfigLoader.getDefaultServerConfigLoader(classLoadingContext);
  		if (baseResourcePath != null)
  		{
  		  if (classLoadingContext == null)
  		  {
    		  synchronized(configLoader)
    		  {
    		    configLoader.setBaseResourcePath(baseResourcePath);
    		    try
    		    {
    		      serverConfig = configLoader.load(configBuffer);
    		    }
    		    finally
    		    {
              configLoader.setBaseResourcePath(null);
    		    }
    		  }
  		  }
  		  else
  		  {
          configLoader.setBaseResourcePath(baseResourcePath);
          serverConfig = configLoader.load(configBuffer);
  		  }
  		}
  		else
  		{
  		  serverConfig = configLoader.load(configBuffer);
  		}
		}
		catch(NdServerException e)
		{
			// The whole buffer text becomes the server id of the failure, so long configurations
			// produce long ids.
			throw new NdLocalServerException(
			  new NdServerId(configBuffer.toString()), 
			  NdStrings.formatOne("LoadServerConfigFromBufferFailed", configBuffer),
			  e);
		}
		if (appMethodArg != null && serverConfig != null)
		{
			serverConfig.getServerFactory().setJavaMethodArg(appMethodArg);
		}
		return serverConfig;
	}
	
	/**
	 * The factory's server must be an NdLocalServer. Another type, or a null serverConfig, ends as
	 * a RuntimeException that is wrapped here. In that case the id falls back to the "Unknown"
	 * text when no name is available.
	 */
	public static NdLocalServer createServer(NdServerConfig serverConfig) throws NdLocalServerException
	{
		NdLocalServer server;
		try
		{
			server =  (NdLocalServer)(serverConfig.getServerFactory()).newServer(serverConfig);
		}
		catch(RuntimeException e)
		{
			String nameStr = ((serverConfig != null) && (serverConfig.getName() != null)) ? serverConfig.getName() : NdStrings.lookup("Unknown");

			NdServerId id = new NdServerId(nameStr);

			throw new NdLocalServerException(id, NdStrings.lookup("CreateServerFromConfigFailed"), e);
		}

		return server;
	}

	public static NdLocalServer createServer(String indName) throws NdLocalServerException
	{
		return createServer(indName, null);
	}

	public static NdLocalServer createServer(String indName, Object[] appMethodArg) throws NdLocalServerException
	{
		return createServer(getConfig(indName, appMethodArg));
	}

	public static NdLocalServer createServer(StringBuffer configBuffer, Object[] appMethodArg) throws NdLocalServerException
	{
		return createServer(getConfig(configBuffer, appMethodArg));
	}

	/**
	 * The file name comes from a system property. If it yields null or an empty name, getConfig's
	 * IllegalArgumentException is caught below and reported together with the property tag.
	 */
	public static NdLocalServer createServer() throws NdLocalServerException
	{
		String defaultFileName;
		try
		{
			defaultFileName = NdSystemProperties.getSystemProperty(NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG);
			return createServer(defaultFileName);
		}
		catch(RuntimeException e)
		{
			NdServerId id = new NdServerId(NdStrings.lookup("Unknown"));

			throw new NdLocalServerException(
			  id, 
			  NdStrings.formatOne("GetServerDefaultConfigFileNameFailed", NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG),
			  e);
		}
	}

	public NdLocalServer(NdServerConfig serverConfig) throws NdLocalServerException
	{
		this();
		configure(serverConfig);
	}

	/**
	 * Construct a new NetScript Server that is not yet configured or running.
	 */
	protected NdLocalServer() throws NdLocalServerException
	{
		super();
	}

	/**
	 * Validate the server configuration.
	 * <p>
	 * Default implementation does nothing.
	 */
	protected void validateServerConfiguration(NdServerConfig serverConfig) throws NdInvalidServerConfigurationException
	{
	}

	/**
	 * Configure the NetScript Server.
	 */
	protected void configure(NdServerConfig serverConfig) throws NdLocalServerException
	{
		NdService[] services;
		
		try
		{
			NdServiceConfig[] serviceConfigs;
			
			this.serverConfig = serverConfig;

			serverId = new NdServerId(serverConfig.getName());
			
			// Set when feature 10 is not enforced; failures of the checks below are then tolerated.
			boolean didErr = false;

			try
			{
				// The checks use one pair of feature numbers, or another pair when .NET support is
				// enabled.
				int primaryFeature = 11;
				int secondaryFeature = 12;
				
				if (NdDotNETLib.isDotNETSupportEnabled())
				{
					primaryFeature = 14;
					secondaryFeature = 15;
				}
				
				String label = "";
				boolean primaryAcquired = true;
				
				try
				{
					// Each acquire is followed at once by a release. Only whether the acquire
					// succeeds matters, and nothing stays held after configure.
					FeatureGate.acquire(10);
					FeatureGate.release(10);
					
					// didErr is set only when the acquire succeeded and the feature is not
					// enforced. A ProbeException from the acquire resets it to false.
					if (!FeatureGate.isEnforced(10))
					{
						didErr = true;
					}
				}
				catch (ProbeException e)
				{
					didErr = false;
				}

				try
				{
					// A ProbeException here is not fatal. It only selects the branch below.
					FeatureGate.acquire(primaryFeature);
					FeatureGate.release(primaryFeature);
				}
				catch (ProbeException e)
				{
					primaryAcquired = false;
				}

				if (primaryAcquired)
				{
					try
					{
						// When the primary was acquired, only a shared acquire of the secondary is
						// tried, and its ProbeException is swallowed.
						FeatureGate.acquireShared(secondaryFeature);
						FeatureGate.release(secondaryFeature);
					}
					catch (ProbeException e)
					{
						if (!primaryAcquired)
						{
							FeatureGate.acquire(3);
						}
					}
				}
				else
				{
					// Without the primary, the secondary must be acquired exclusively, and a
					// failure is not caught at this level.
					FeatureGate.acquire(secondaryFeature);
					FeatureGate.release(secondaryFeature);
				}
			}
			catch (RuntimeException e)
			{
				// With didErr set, a RuntimeException from the checks above is ignored and
				// configuration continues. Otherwise it aborts configure.
				if (!didErr)
				{
					throw new NdLocalServerException(getServerId(), e);
				}
			}
			
			validateServerConfiguration(serverConfig);
			
			systemStreamsMonitor = new NdSystemStreamsMonitor();
			exceptionMulticaster = serverConfig.getServerAsyncExceptionMulticasterFactory().newServerAsyncExceptionMulticaster();
			
			if (exceptionMulticaster instanceof NdRunnableStoppable)
			{
				((NdRunnableStoppable)exceptionMulticaster).start();
			}
			runtimeExceptionHandler = new LocalServerExceptionHandler(serverId, exceptionMulticaster);

			exceptionForwarder = new LocalServerExceptionListener(this);
			
			createLogManager(serverConfig);
			
			createDeploymentManagerServerManagers(serverConfig);
			
			// Initialize the management bean (may use the deployment manager publisher server)
			initializeMgmtBean(serverConfig);

			createServerManagementMonitors(serverConfig);
	
		  // Only listeners registered so far receive this event: deployment manager server
		  // managers when threads are used, the management bean, and the management monitors.
		  notifyServerManagementEvent(new NdServerManagementEvent(getServerId(), NdServerManagementEvent.SERVER_CREATION_REQUESTED));
			
			try
			{
				// A factory that returns anything other than an NdLocalServiceManager fails here
				// with a ClassCastException, reported as CreateServiceManagerFailed.
				serviceManager = (NdLocalServiceManager)serverConfig.getServiceManagerFactory().newServiceManager(serverId);
				serviceManager.setRuntimeExceptionHandler(runtimeExceptionHandler);
				serviceManager.setServerExceptionListener(exceptionForwarder);
				
				// Create/add the server monitors
				if (this != null)
				{
					NdServerMonitorFactory[] serverMonitorFactories = serverConfig.getServerMonitorFactory();
					
					if (serverMonitorFactories != null)
					{
						for (int ind = 0; ind < serverMonitorFactories.length; ind++)
						{
							addManagedNdExceptionListener(serverMonitorFactories[ind].newExceptionListener(this));
						}
					}
				}
				
				// Create/add the service manager monitors
				if (serviceManager != null)
				{
					NdServiceManagerMonitorFactory[] serviceManagerMonitorFactories = 
					  serverConfig.getServiceManagerMonitorFactory();
					
				  if (serviceManagerMonitorFactories != null)
				  {
						for (int ind = 0; ind < serviceManagerMonitorFactories.length; ind++)
						{
							NdServiceManagerListener listener = 
							  serviceManagerMonitorFactories[ind].newServiceManagerMonitor(this);
							
							recordServiceManagerListener(listener);
							serviceManager.addNdServiceManagerListener(listener);
							activateComponent(listener);
						}
				  }
				}
			}
			catch(RuntimeException e)
			{
				throw new NdLocalServerException(getServerId(), NdStrings.lookup("CreateServiceManagerFailed"), e);
			}
			
			// Thread groups get the multicaster and priorities only for the asynchronous
			// multicaster, and only when getServerThreadGroup is non-null, meaning the
			// configuration uses threads.
			if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster)
			{
				NdServerThreadGroup serverThreadGroup = getServerThreadGroup();
	
				if (serverThreadGroup != null)
				{
					serverThreadGroup.addNdExceptionListener(exceptionMulticaster);
	
					NdServerMonitorThreadGroup monitorThreadGroup = serverThreadGroup.getServerMonitorThreadGroup();
	
					if (monitorThreadGroup != null)
					{
						monitorThreadGroup.addNdExceptionListener(exceptionMulticaster);
					}
	
					// set the server and server monitor thread group maximum priorities -
					serverThreadGroup.setMaxPriority(serverConfig.getServerThreadGroupMaxPriority());
	
					if (monitorThreadGroup != null)
					{
						monitorThreadGroup.setMaxPriority(serverConfig.getServerMonitorThreadGroupMaxPriority());
					}
				}
			}
			
			createServerMonitors(serverConfig);
			createServerSupport(serverConfig);
	
			{ // Create all services -
				// Every config is bound to this server before the first service is created.
				serviceConfigs = serverConfig.getServiceConfig();
				
				for (int index = 0; index < serviceConfigs.length; index++)
				{
					serviceConfigs[index].specifyServer(this);
				}

				services = new NdService[serviceConfigs.length];
				
				for (int index = 0; index < serviceConfigs.length; index++)
				{
					services[index] = serviceManager.createService(serviceConfigs[index]);
					((NdLocalService)services[index]).setServer(this);
				}
			}
			
			// Monitors are added only after all services exist, and supports only after every
			// service has its monitors.
			for (int index = 0; index < services.length; index++)
			{
				((NdLocalService)services[index]).addServiceMonitors(this, serviceConfigs[index]);
			}
			for (int index = 0; index < services.length; index++)
			{
				((NdLocalService)services[index]).addServiceSupports(this);
			}
		}
		catch(RuntimeException e)
		{
			// Only RuntimeExceptions are wrapped here; NdLocalServerExceptions from the steps
			// above propagate unchanged.
			throw new NdLocalServerException(getServerId(), NdStrings.lookup("CreateServerFromConfigFailed"), e);
		}
		
    // The bean is attached to the service manager only after the configured services are created.
    // Events fired while they were being created therefore do not reach it.
    if (serverMgmtBean != null && serviceManager != null)
    {
      serviceManager.addNdServiceManagerListener((NdServiceManagerListener)serverMgmtBean);
    }

	  notifyServerManagementEvent(new NdServerManagementEvent(getServerId(), NdServerManagementEvent.SERVER_INITIALIZED));
	}
	
	/**
	 * A null factory array creates nothing, and null managers from a factory are skipped. Managers
	 * become server management listeners only when the configuration uses threads.
	 */
	protected void createDeploymentManagerServerManagers(NdServerConfig serverConfig)
	throws NdLocalServerException
	{
		try
		{
			NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactories = 
			  serverConfig.getDeploymentManagerServerManagerFactory();
			
		  if (deploymentManagerServerManagerFactories != null)
		  {
				NdDeploymentManagerServerManager deploymentManagerServerManager;

				for (int ind = 0; ind < deploymentManagerServerManagerFactories.length; ind++)
				{
					deploymentManagerServerManager = 
						deploymentManagerServerManagerFactories[ind].newDeploymentManagerServerManager();
						
					if (deploymentManagerServerManager != null)
					{
						addDeploymentManagerServerManager(deploymentManagerServerManager);
						activateComponent(deploymentManagerServerManager);
						
						// Add the deployment manager server manager as a server state change listener
						//  except when in threadless execution mode.
						if (deploymentManagerServerManager instanceof NdServerManagementListener 
							&& serverConfig.usesThreads())
						{
							addNdServerManagementListener((NdServerManagementListener)deploymentManagerServerManager);
						}
						
						try
						{
							// Add server
							deploymentManagerServerManager.addServer(getServerId().getUniqueIdentifierString());
						}
						catch (NdDeploymentManagerException e)
						{
							throw new NdLocalServerException(
							  getServerId(), NdStrings.lookup("CreateServerManagerFailed"), e);
						}
					}
				}
		  }
		}
		catch(RuntimeException e)
		{
			throw new NdLocalServerException(getServerId(), NdStrings.lookup("CreateServerManagerFailed"), e);
		}
	}

	/**
	 * Monitors are recorded so shutdown can detach them from the streams monitor, and activated so
	 * they are stopped with the other components.
	 */
	protected void createServerMonitors(NdServerConfig serverConfig) throws NdLocalServerException
	{
		try
		{
			{ // System out stream monitors -
				NdSystemOutStreamMonitorFactory[] systemOutStreamMonitorFactories = 
				  serverConfig.getSystemOutStreamMonitorFactory();
				
			  if (systemOutStreamMonitorFactories != null)
			  {
					NdStringWriterListener systemOutStreamMonitor;

					for (int ind = 0; ind < systemOutStreamMonitorFactories.length; ind++)
					{
						systemOutStreamMonitor = 
						  systemOutStreamMonitorFactories[ind].newSystemOutStreamMonitor(this);
						
						recordOutStreamListener(systemOutStreamMonitor);
						systemStreamsMonitor.addOutStreamListener(systemOutStreamMonitor);
						activateComponent(systemOutStreamMonitor);
					}
			  }
			}

			{ // System err stream monitors -
			  NdSystemErrStreamMonitorFactory[] systemErrStreamMonitorFactories = 
			    serverConfig.getSystemErrStreamMonitorFactory();

			  if (systemErrStreamMonitorFactories != null)
			  {
			    NdStringWriterListener systemErrStreamMonitor;

			    for (int ind = 0; ind < systemErrStreamMonitorFactories.length; ind++)
					{
					  systemErrStreamMonitor = 
					    systemErrStreamMonitorFactories[ind].newSystemErrStreamMonitor(this);

						recordErrStreamListener(systemErrStreamMonitor);
					  systemStreamsMonitor.addErrStreamListener(systemErrStreamMonitor);
					  activateComponent(systemErrStreamMonitor);
					}
			  }
			}
		}
		catch(RuntimeException e)
		{
			throw new NdLocalServerException(
			  getServerId(), 
			  NdStrings.lookup("CreateServerStreamMonitorFailed"),
			  e);
		}
	}
	
	protected void createServerManagementMonitors(NdServerConfig serverConfig)
	throws NdLocalServerException
	{
		try
		{
			NdServerManagementMonitorFactory[] serverManagementMonitorFactories = 
			  serverConfig.getServerManagementMonitorFactory();
			
		  if (serverManagementMonitorFactories != null)
		  {
		    for (int ind = 0; ind < serverManagementMonitorFactories.length; ind++)
				{
					addManagedNdServerManagementListener(
					  serverManagementMonitorFactories[ind].newServerManagementMonitor(this)
					  );
				}
		  }
		}
		catch(RuntimeException e)
		{
			throw new NdLocalServerException(
			  getServerId(), 
			  NdStrings.lookup("CreateServerManagementMonitorFailed"),
			  e);
		}
	}
	
	/**
	 * Supports are tracked only through activateComponent's lists.
	 */
	protected void createServerSupport(NdServerConfig serverConfig) throws NdLocalServerException
	{
		try
		{
			NdServerSupportFactory[] serverSupportFactories = serverConfig.getServerSupportFactory();
			
		  if (serverSupportFactories != null)
		  {
				for (int ind = 0; ind < serverSupportFactories.length; ind++)
				{
					activateComponent(serverSupportFactories[ind].newServerSupport(this));
				}
		  }
		}
		catch(RuntimeException e)
		{
			throw new NdLocalServerException(getServerId(), NdStrings.lookup("CreateServerSupportFailed"), e);
		}
	}
	
	/**
	 * A component may be several kinds at once. Each kind is recorded before it is started,
	 * exported or connected, so the shutdown passes still find it if that call throws.
	 */
	private void activateComponent(Object componentObject)
	{
		if (componentObject instanceof NdRunnableStoppable)
		{
			addStoppable((NdRunnableStoppable)componentObject);
			((NdRunnableStoppable)componentObject).start();
		}
		if (componentObject instanceof NdExportableAdapter)
		{
			addExportableAdapter((NdExportableAdapter)componentObject);
			((NdExportableAdapter)componentObject).export();
		}
		if (componentObject instanceof NdConnectableAdapter)
		{
			addConnectableAdapter((NdConnectableAdapter)componentObject);
			((NdConnectableAdapter)componentObject).connect();
		}
		if (componentObject instanceof NdLoggingMonitor)
		{
			registerLoggingMonitor((NdLoggingMonitor)componentObject);
		}
	}
	
	/**
	 * Only components still recorded are stopped, unexported or disconnected, so a component
	 * already handled by a bulk pass is not handled twice.
	 */
	private void deactivateComponent(Object componentObject) throws InterruptedException
	{
		if (componentObject instanceof NdRunnableStoppable)
		{
			removeStoppable(componentObject);
		}
		if (componentObject instanceof NdExportableAdapter)
		{
			removeExportableAdapter(componentObject);
		}
		if (componentObject instanceof NdConnectableAdapter)
		{
			removeConnectableAdapter(componentObject);
		}
		if (componentObject instanceof NdLoggingMonitor)
		{
			unregisterLoggingMonitor((NdLoggingMonitor)componentObject);
		}
	}

	/**
	 * Publishing happens only if the management bean already exists at registration time, and that
	 * bean must be an NdDefaultServerMgmtBean.
	 */
	private void registerLoggingMonitor(NdLoggingMonitor loggingMonitor)
	{
		if (serverMgmtBean != null)
		{
			((NdDefaultServerMgmtBean) serverMgmtBean).publishLoggingMonitor(loggingMonitor, this);
		}
		
		if (loggingMonitors == null)
		{
			loggingMonitors = new Vector();
		}

		loggingMonitors.addElement(loggingMonitor);
	}
	
	private void unregisterLoggingMonitor(NdLoggingMonitor loggingMonitor)
	{
		if (loggingMonitors != null)
		{
			loggingMonitors.removeElement(loggingMonitor);
		}
		
		if (serverMgmtBean != null)
		{
			((NdDefaultServerMgmtBean) serverMgmtBean).unpublishLoggingMonitor(loggingMonitor);
		}
	}
	
	private synchronized void addStoppable(NdRunnableStoppable stoppable)
	{
		if (stoppables == null)
		{
			stoppables = new Vector();
		}
		stoppables.addElement(stoppable);
	}

	/**
	 * The element is removed under the lock but stopped outside it, so a blocking stopRunning
	 * never holds the server monitor. Only the thread whose removeElement returned true stops it.
	 */
	private void removeStoppable(Object stoppableObject) throws InterruptedException
	{
		boolean needsStopping = false;
		
		synchronized(this)
		{
			if (stoppables != null)
			{
				needsStopping = stoppables.removeElement(stoppableObject);
			}
		}
		if (needsStopping)
		{
			((NdRunnableStoppable)stoppableObject).stopRunning();
		}
	}

	/**
	 * Snapshot and null under the lock. A concurrent or later call gets an empty array, so each
	 * stoppable is stopped once. A later addStoppable starts a new list.
	 */
	private void stopAllStoppables() throws InterruptedException
	{
		NdRunnableStoppable[] validStoppables = null;

		// Insure that only one thread at a time does a stop operation for all stoppables -
		
		synchronized(this)
		{
			validStoppables = new NdRunnableStoppable[stoppables != null ? stoppables.size() : 0];
			if (stoppables != null)
			{
				stoppables.copyInto(validStoppables);
				stoppables = null;
			}
		}
		
		for (int index = 0; index < validStoppables.length; index++)
		{
			validStoppables[index].stopRunning();
		}
	}
	
	private void unpublishAllLoggingMonitors()
	{
		NdLoggingMonitor[] validLoggingMonitors = null;

		// Insure that only one thread at a time takes the logging monitors to unpublish -
		
		synchronized(this)
		{
			validLoggingMonitors = new NdLoggingMonitor[loggingMonitors != null ? loggingMonitors.size() : 0];
			if (loggingMonitors != null)
			{
				loggingMonitors.copyInto(validLoggingMonitors);
				loggingMonitors = null;
			}
		}
		if (serverMgmtBean != null)
		{
			for (int index = 0; index < validLoggingMonitors.length; index++)
			{
				((NdDefaultServerMgmtBean) serverMgmtBean).unpublishLoggingMonitor(validLoggingMonitors[index]);
			}
		}
	}
	
	private synchronized void addConnectableAdapter(NdConnectableAdapter connectableAdapter)
	{
		if (connectableAdapters == null)
		{
			connectableAdapters = new Vector();
		}
		
		connectableAdapters.addElement(connectableAdapter);
	}

	private void removeConnectableAdapter(Object connectableObject) throws InterruptedException
	{
		boolean needsDisconnecting = false;
		
		synchronized(this)
		{
			if (connectableAdapters != null)
			{
				needsDisconnecting = connectableAdapters.removeElement(connectableObject);
			}
		}
		
		if (needsDisconnecting)
		{
			((NdConnectableAdapter)connectableObject).disconnect();
		}
	}

	private void disconnectAllAdapters() throws InterruptedException
	{
		NdConnectableAdapter[] validAdapters = null;

		// Insure that only one thread at a time does a disconnect for all connectable adapters -
		
		synchronized(this)
		{
			validAdapters = new NdConnectableAdapter[connectableAdapters != null ? connectableAdapters.size() : 0];
			if (connectableAdapters != null)
			{
				connectableAdapters.copyInto(validAdapters);
				connectableAdapters = null;
			}
		}
		
		for (int index = 0; index < validAdapters.length; index++)
		{
			validAdapters[index].disconnect();
		}
	}

	private synchronized void addExportableAdapter(NdExportableAdapter adapter)
	{
		if (exportableAdapters == null)
		{
			exportableAdapters = new Vector();
		}
		
		exportableAdapters.addElement(adapter);
	}

	private void removeExportableAdapter(Object exportableObject) throws InterruptedException
	{
		boolean needsUnexporting = false;
		
		synchronized(this)
		{
			if (exportableAdapters != null)
			{
				needsUnexporting = exportableAdapters.removeElement(exportableObject);
			}
		}
		
		if (needsUnexporting)
		{
			((NdExportableAdapter)exportableObject).unexport();
		}
	}

	private void unexportAllAdapters() throws InterruptedException
	{
		NdExportableAdapter[] validAdapters = null;

		// Insure that only one thread at a time does an unexport for all exportable adapters -
		
		synchronized(this)
		{
			validAdapters = new NdExportableAdapter[exportableAdapters != null ? exportableAdapters.size() : 0];
			if (exportableAdapters != null)
			{
				exportableAdapters.copyInto(validAdapters);
				exportableAdapters = null;
			}
		}
		
		for (int index = 0; index < validAdapters.length; index++)
		{
			validAdapters[index].unexport();
		}
	}

	private void recordManagedExceptionListener(NdExceptionListener managedExceptionListener)
	{
		synchronized(this)
		{
			if (exceptionListeners == null)
			{
				exceptionListeners = new Vector();
			}
			exceptionListeners.addElement(managedExceptionListener);
		}
	}

	/**
	 * Listeners are only detached from the multicaster here, as unmanaged. Stopping, unexporting
	 * and disconnecting them is left to the bulk passes that shutdown runs afterwards.
	 */
	private void removeManagedExceptionListeners()
	{
		NdExceptionListener[] exceptionListenersSnapshot = null;
		
		synchronized(this)
		{
			if (exceptionListeners != null)
			{
				exceptionListenersSnapshot = new NdExceptionListener[exceptionListeners.size()];
				exceptionListeners.copyInto(exceptionListenersSnapshot);
				exceptionListeners.removeAllElements();
			}
		}
		
		if (exceptionListenersSnapshot != null)
		{
			for (int index = 0; index < exceptionListenersSnapshot.length; index++)
			{
				removeNdExceptionListener(exceptionListenersSnapshot[index]);
			}
		}
	}

	private void addDeploymentManagerServerManager(NdDeploymentManagerServerManager deploymentManagerServerManager)
	{
		synchronized(this)
		{
			if (deploymentManagerServerManagers == null)
			{
				deploymentManagerServerManagers = new Vector();
			}
			deploymentManagerServerManagers.addElement(deploymentManagerServerManager);
		}
	}

	/**
	 * Each manager has this server removed by its unique id. Private Java managers also shut down
	 * their deployment manager. The first failure ends the loop with an NdLocalServerException.
	 */
	private void removeDeploymentManagerServerManagers() throws NdLocalServerException
	{
		NdDeploymentManagerServerManager[] dmServerManagersSnapshot = null;
		
		synchronized(this)
		{
			if (deploymentManagerServerManagers != null)
			{
				dmServerManagersSnapshot = new NdDeploymentManagerServerManager[deploymentManagerServerManagers.size()];
				deploymentManagerServerManagers.copyInto(dmServerManagersSnapshot);
				deploymentManagerServerManagers.removeAllElements();
			}
		}
		
		if (dmServerManagersSnapshot != null)
		{
			Object dmServerManager;
			
			synchronized(dmServerManagersSnapshot)
			{
				for (int ind = 0; ind < dmServerManagersSnapshot.length; ind++)
				{
					dmServerManager = dmServerManagersSnapshot[ind];
					if (dmServerManager instanceof NdDeploymentManagerServerManager)
					{
						try
						{
							((NdDeploymentManagerServerManager)dmServerManager).removeServer(getServerId().getUniqueIdentifierString());
						}
						catch (NdDeploymentManagerException e)
						{
							throw new NdLocalServerException(getServerId(), e);
						}
					}

					if (dmServerManager instanceof NdDeploymentManagerPrivateJavaServerManager)
					{
						try
						{
							((NdDeploymentManagerPrivateJavaServerManager)dmServerManager).getDeploymentManager().shutdown();
						}
						catch (NdDeploymentManagerException e)
						{
							throw new NdLocalServerException(getServerId(), e);
						}
					}
				}
			}
		}
	}

	private void recordServiceManagerListener(NdServiceManagerListener serviceManagerListener)
	{
		synchronized(this)
		{
			if (serviceManagerListeners == null)
			{
				serviceManagerListeners = new Vector();
			}
			serviceManagerListeners.addElement(serviceManagerListener);
		}
	}

	private void removeServiceManagerListeners(
	  NdMonitoredServiceManager monitoredServiceManager
	  )
	{
		NdServiceManagerListener[] serviceManagerListenersSnapshot = null;
		
		synchronized(this)
		{
			if (serviceManagerListeners != null)
			{
				serviceManagerListenersSnapshot = new NdServiceManagerListener[serviceManagerListeners.size()];
				serviceManagerListeners.copyInto(serviceManagerListenersSnapshot);
				serviceManagerListeners.removeAllElements();
			}
		}
		
		if (serviceManagerListenersSnapshot != null)
		{
			for (int index = 0; index < serviceManagerListenersSnapshot.length; index++)
			{
				monitoredServiceManager.removeNdServiceManagerListener(
				  serviceManagerListenersSnapshot[index]
				  );
			}
		}
	}
	
	private void recordOutStreamListener(NdStringWriterListener outStreamListener)
	{
		synchronized(this)
		{
			if (outStreamListeners == null)
			{
				outStreamListeners = new Vector();
			}
			outStreamListeners.addElement(outStreamListener);
		}
	}
	
	private void removeOutStreamListeners()
	{
		NdStringWriterListener[] outStreamListenersSnapshot = null;
		
		synchronized(this)
		{
			if (outStreamListeners != null)
			{
				outStreamListenersSnapshot = new NdStringWriterListener[outStreamListeners.size()];
				outStreamListeners.copyInto(outStreamListenersSnapshot);
				outStreamListeners.removeAllElements();
			}
		}
		
		if (outStreamListenersSnapshot != null)
		{
			for (int index = 0; index < outStreamListenersSnapshot.length; index++)
			{
				systemStreamsMonitor.removeOutStreamListener(outStreamListenersSnapshot[index]);
			}
		}
	}
	
	private void recordErrStreamListener(NdStringWriterListener errStreamListener)
	{
		synchronized(this)
		{
			if (errStreamListeners == null)
			{
				errStreamListeners = new Vector();
			}
			errStreamListeners.addElement(errStreamListener);
		}
	}
	
	private void removeErrStreamListeners()
	{
		NdStringWriterListener[] errStreamListenersSnapshot = null;
		
		synchronized(this)
		{
			if (errStreamListeners != null)
			{
				errStreamListenersSnapshot = new NdStringWriterListener[errStreamListeners.size()];
				errStreamListeners.copyInto(errStreamListenersSnapshot);
				errStreamListeners.removeAllElements();
			}
		}
		
		if (errStreamListenersSnapshot != null)
		{
			for (int index = 0; index < errStreamListenersSnapshot.length; index++)
			{
				systemStreamsMonitor.removeErrStreamListener(errStreamListenersSnapshot[index]);
			}
		}
	}
	
	/**
	 * Wait for threads in the given ThreadGroup to stop.
	 * <p>
	 * The total wait time is internally limited.
	 * <p>
	 * Note that there is no guarantee that the threads are actually in the stopped
	 * state when this method returns.
	 * 
	 * @param threadGroup thread group to check for active threads
	 */
	private static void waitForThreadGroupThreadsToStop(ThreadGroup threadGroup)
	{
		int stopMinWaitTimeMs = 5;
		{
			String stopMinWaitTimeStr = 
			  NdSystemProperties.getSystemProperty("nd.destroyServerThreadGroupsStopMinWaitTimeMs");
			if (stopMinWaitTimeStr != null && stopMinWaitTimeStr.length() > 0)
			{
				try
				{
					int stopMinWaitTime = Integer.parseInt(stopMinWaitTimeStr);
					// A zero, negative or unparsable minimum keeps 5 ms, so the loop always sleeps
					// a positive amount.
					if (stopMinWaitTime > 0)
					{
						stopMinWaitTimeMs = stopMinWaitTime;
					}
				}
				catch(NumberFormatException e)
				{
					// Do nothing
				}
			}
		}

		int stopMaxWaitTimeMs = 5000;
		{
			String stopMaxWaitTimeStr = 
			  NdSystemProperties.getSystemProperty("nd.destroyServerThreadGroupsStopMaxWaitTimeMs");
			if (stopMaxWaitTimeStr != null && stopMaxWaitTimeStr.length() > 0)
			{
				try
				{
					int stopMaxWaitTime = Integer.parseInt(stopMaxWaitTimeStr);
					// Unlike the minimum, 0 is accepted here; it means one poll interval and no
					// more.
					if (stopMaxWaitTime >= 0)
					{
						stopMaxWaitTimeMs = stopMaxWaitTime;
					}
				}
				catch(NumberFormatException e)
				{
					// Do nothing
				}
			}
		}

		int totalSleptTimeMs = 0;
		// If no thread is active at the start, the method returns without sleeping.
		boolean foundActiveThreads = (threadGroup.activeCount() > 0);
		while (foundActiveThreads)
		{
			try
			{
				Thread.sleep(stopMinWaitTimeMs);
				totalSleptTimeMs += stopMinWaitTimeMs;
				if (totalSleptTimeMs >= stopMaxWaitTimeMs)
				{
					break;
				}
				foundActiveThreads = (threadGroup.activeCount() > 0);
			}
			catch(InterruptedException e)
			{
				// The interrupt surfaces as an unchecked exception, which destroyThreadGroup
				// catches and prints.
				throw new NdWrappedRuntimeException(e);
			}
		}
	}
	
	/**
	 * The IllegalThreadStateException path covers a group that still has threads. It stops them,
	 * waits again and retries the destroy once. Any other RuntimeException is printed and
	 * swallowed, so shutdown still goes on to destroy the next group.
	 */
	private static void destroyThreadGroup(ThreadGroup threadGroup)
	{
		// - destroying server thread groups may be disabled by a system property, in
		//   which case this becomes a nop
  	if (NdSystemProperties.getBooleanSystemProperty("nd.destroyServerThreadGroupsDisabled"))
  	{
  		return;
  	}
  	
  	// - attempt to destroy the thread group without stopping the threads first since we
  	//   might get lucky -
  	try
  	{
      waitForThreadGroupThreadsToStop(threadGroup);
  		NdDotNETLib.getThreadingSupport().destroyThreadGroup(threadGroup);
  	}
  	catch(IllegalThreadStateException e)
  	{
  	  // A group that is already destroyed also raises IllegalThreadStateException; it is left
  	  // alone rather than stopped.
  	  if (!threadGroup.isDestroyed())
  	  {
      	try
      	{
      		// stop all threads now -
      		NdDotNETLib.getThreadingSupport().stopThreadGroup(threadGroup);
      	  waitForThreadGroupThreadsToStop(threadGroup);
      		// try to destroy the thread group again now -
      		NdDotNETLib.getThreadingSupport().destroyThreadGroup(threadGroup);
      	}
      	catch(RuntimeException e1)
      	{
      		System.err.println(
      		  NdStrings.formatTwo(
      		    "FailedToDestroyThreadGroupWarning", 
      		    threadGroup.getName(),
      		    e1
      		    )
      		  );
      	}
  	  }
  	}
  	catch(RuntimeException e)
  	{
  	  // Catch and swallow so that subsequent thread group destroys still occur
  		System.err.println(
  		  NdStrings.formatTwo(
  		    "FailedToDestroyThreadGroupWarning", 
  		    threadGroup.getName(),
  		    e
  		    )
        );
  	}
	}
	
	/**
   * Shutdown this NetScript Server.
   */
	public void shutdown() throws NdServerException
	{
	  // Notify of impending server shutdown
	  notifyServerManagementEvent(new NdServerManagementEvent(getServerId(), NdServerManagementEvent.SERVER_SHUTDOWN_REQUESTED));
	  
		NdLocalServiceManager localServiceManagerSnapshot;
		NdServerThreadGroup serverThreadGroupSnapshot;
		try
		{
			// get and clear the service manager and server thread group at the same
			// time inside the synchronized block -
			// - with this mechanism, only one thread at a time will be able
			//   to get the value and then null the variable later beyond
			//   the synchronized block.
			synchronized(this)
			{
				// get the server thread group and service manager snapshots inside the
				// synchronized block, before nulling the service manager -
				serverThreadGroupSnapshot = getServerThreadGroup();
				// getServerThreadGroup reads serviceManager through getServiceManager, so it must
				// be called before serviceManager is nulled on the next line. Otherwise the
				// snapshot would always be null and no thread group would be destroyed.
				localServiceManagerSnapshot = serviceManager;
				serviceManager = null;
			}
			
			if (localServiceManagerSnapshot != null)
			{
				removeServiceManagerListeners(localServiceManagerSnapshot);
			}
			if (this != null)
			{
				removeManagedExceptionListeners();
			}
			removeOutStreamListeners();
			removeErrStreamListeners();
			removeDeploymentManagerServerManagers();
			
			disconnectAllAdapters();
			unexportAllAdapters();
			stopAllStoppables();
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
		
		if (localServiceManagerSnapshot != null)
		{
			// make sure this is done outside of synchronized block, as this could
			// take awhile -
			localServiceManagerSnapshot.stopAllServices();
		}
		
		// Notify of completed
	  notifyServerManagementEvent(new NdServerManagementEvent(getServerId(), NdServerManagementEvent.SERVER_SHUTDOWN_COMPLETE));

	  // Remove all managed server management listeners.
	  try
	  {
			// Runs after SERVER_SHUTDOWN_COMPLETE was sent, so managed listeners still receive the
			// completion event.
			removeAllServerManagementListeners();
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}

		// The bean is disposed after the listeners are detached, so it receives no further
		// management events.
		disposeMgmtBean();

		if (serverThreadGroupSnapshot != null)
		{
  		// wait for and then destroy all thread groups
		  NdServerMonitorThreadGroup monitorThreadGroup = 
		    serverThreadGroupSnapshot.getServerMonitorThreadGroup();
		  if (monitorThreadGroup != null)
		  {
	      // The monitor thread group is destroyed before the server thread group it was obtained
	      // from.
	      destroyThreadGroup(monitorThreadGroup);
		  }
	    destroyThreadGroup(serverThreadGroupSnapshot);
		}

		systemStreamsMonitor.disconnect();

		// From here on, exceptions delivered to the forwarder are dropped instead of reaching this
		// server.
		exceptionForwarder.clearServer();

		if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster &&
			serverThreadGroupSnapshot != null
			)
		{
			serverThreadGroupSnapshot.removeNdExceptionListener(exceptionMulticaster);
			NdServerMonitorThreadGroup monitorThreadGroup = serverThreadGroupSnapshot.getServerMonitorThreadGroup();
			if (monitorThreadGroup != null)
			{
				monitorThreadGroup.removeNdExceptionListener(exceptionMulticaster);
			}
		}

		try
		{
			if (exceptionMulticaster instanceof NdRunnableStoppable)
			{
				((NdRunnableStoppable)exceptionMulticaster).stopRunning();
			}
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
		
		try
		{
			logManager.close();
		}
		catch (IOException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
	}
	
	/**
	 * The field is read once, and the Vector itself is locked while copying. After shutdown the
	 * list is empty, so the result is a zero-length array, never null.
	 */
	public NdServerManager[] getServerManagers()
	{
	  NdServerManager[] serverManagers = null;
	  
	  Vector deploymentManagerServerManagersSnapshot = deploymentManagerServerManagers;
	  
	  if (deploymentManagerServerManagersSnapshot != null)
	  {
		  synchronized(deploymentManagerServerManagersSnapshot)
		  {
		  	serverManagers = new NdServerManager[deploymentManagerServerManagersSnapshot.size()];
		  	deploymentManagerServerManagersSnapshot.copyInto(serverManagers);
		  }
	  }
	  else
	  {
	  	serverManagers = new NdServerManager[0]; // empty array
	  }
	  
	  return serverManagers;
	}

	/**
	 * Valid only between configure and shutdown, because shutdown nulls serviceManager.
	 */
	public void resetService(NdService service) throws NdLocalServerException
	{
		try
		{
			serviceManager.resetService(service);
		}
		catch(NdServiceManagerException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
		catch(NdServiceException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
	}

	public void stopService(NdService service) throws NdLocalServerException
	{
		try
		{
			serviceManager.stopService(service);
		}
		catch(NdServiceManagerException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
		catch(NdServiceException e)
		{
			throw new NdLocalServerException(getServerId(), e);
		}
	}
	
	/**
	 * Set the deployment class loading context for one service, or for all services.
	 * 
	 * @param	deploymentName	name of the service (null for all services)
	 * @param	classLoadingContext	deployment class loading context (null to unset) .
	 */
	public void setServiceClassLoadingContext(String deploymentName, 
    NdClassLoadingContext classLoadingContext) throws NdLocalServerException
	{
		if (deploymentName == null)
		{
		  NdServiceId[] serviceIds = serviceManager.getServiceIds();
		  for (int ind = 0; ind < serviceIds.length; ind++)
		  {
  			((NdLocalService)serviceManager.getService(
  			  serviceIds[ind])
  			  ).setDeploymentClassLoadingContext(classLoadingContext);
		  }
		}
		else
		{
			NdService service = getExistingService(deploymentName);
			// Set the deployment class loading context for the service
			((NdLocalService)service).setDeploymentClassLoadingContext(classLoadingContext);
		}
	}
	
	/**
	 * activeCount is only an estimate. enumerate fills at most the array length and recurses into
	 * subgroups, leaving trailing entries null when fewer threads are found.
	 */
	public synchronized NdServerStatistics getStatistics()
	{
		NdServiceStatistics[] serviceStatistics =	serviceManager.getServiceStatistics();
		NdServerThreadGroup serverThreadGroup = serviceManager.getServerThreadGroup();
		Thread[] threads = new Thread[serverThreadGroup.activeCount()];
		serverThreadGroup.enumerate(threads, true);
		
		return new NdServerStatistics(serverId, serviceStatistics, threads);
	}
	
	public void addOutStreamListener(NdStringWriterListener outStreamListener)
	{
		systemStreamsMonitor.addOutStreamListener(outStreamListener);
	}

	public void removeOutStreamListener(NdStringWriterListener outStreamListener)
	{
		systemStreamsMonitor.removeOutStreamListener(outStreamListener);
	}

	public void addErrStreamListener(NdStringWriterListener errStreamListener)
	{
		systemStreamsMonitor.addErrStreamListener(errStreamListener);
	}

	public void removeErrStreamListener(NdStringWriterListener errStreamListener)
	{
		systemStreamsMonitor.removeErrStreamListener(errStreamListener);
	}

	public void addManagedNdExceptionListener(NdExceptionListener exceptionListener)
	{
		_addNdExceptionListener(exceptionListener, true);
	}

	public void removeManagedNdExceptionListener(NdExceptionListener exceptionListener)
	{
		try
		{
			detachExceptionListener(exceptionListener, true);
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
		catch(IOException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
	}
	
	public void addNdExceptionListener(NdExceptionListener exceptionListener)
	{
		_addNdExceptionListener(exceptionListener, false);
	}

	public void removeNdExceptionListener(NdExceptionListener exceptionListener)
	{
		try
		{
			detachExceptionListener(exceptionListener, false);
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
		catch(IOException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
	}
	
	/**
	 * Only the two multicaster types shown accept listeners. With any other type the listener is
	 * not attached, yet a managed one is still recorded and activated.
	 */
	public void _addNdExceptionListener(NdExceptionListener exceptionListener, boolean manageListener)
	{
		// Add exception listener to exception multicaster -
		
		if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster)
		{
			((NdAsyncExceptionMulticaster)exceptionMulticaster).addNdExceptionListener(exceptionListener);
		}
		else if (exceptionMulticaster instanceof NdAsyncNonThreadedExceptionMulticaster)
		{
			((NdAsyncNonThreadedExceptionMulticaster)exceptionMulticaster).addNdExceptionListener(exceptionListener);
		}

		if (manageListener)
		{
			recordManagedExceptionListener(exceptionListener);
			activateComponent(exceptionListener);
		}
	}
	
	private void detachExceptionListener(
	  NdExceptionListener exceptionListener, 
	  boolean manageListener
	  ) throws InterruptedException, IOException
	{
		// Remove the exception listener from the exception multicaster -
		if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster)
		{
			((NdAsyncExceptionMulticaster) exceptionMulticaster).removeNdExceptionListener(exceptionListener);
		}
		else if (exceptionMulticaster instanceof NdAsyncNonThreadedExceptionMulticaster)
		{
			((NdAsyncNonThreadedExceptionMulticaster) exceptionMulticaster).removeNdExceptionListener(exceptionListener);
		}

		if (manageListener)
		{
			forgetExceptionListener(exceptionListener);
			deactivateComponent(exceptionListener);
		}
	}
	
	private void forgetExceptionListener(NdExceptionListener exceptionListener)
	{
		if (exceptionListeners != null)
		{
			synchronized(exceptionListeners)
			{
				exceptionListeners.removeElement(exceptionListener);
			}
		}
	}
	
	public void notifyServiceException(NdService service, NdServiceException runtimeException)
	{
		if (service instanceof NdLocalService)
		{
			((NdLocalService)service).notifyException(runtimeException);
		}
		else
		{
			notifyException(runtimeException);
		}
	}
	
	public void notifyException(Throwable exception)
	{
		notifyException(new NdExceptionEvent(Thread.currentThread(), exception));
	}
	
	public void notifyException(NdExceptionEvent e)
	{
		exceptionMulticaster.onException(e);
	}

	/**
	 * LocalServerExceptionListener is an exception listener which delegates exception
	 * events to a NetScript Server.
	 */
	private static class LocalServerExceptionListener implements NdExceptionListener
	{
		/**
		 * NetScript Server to delegate exceptions to.
		 */
		private NdLocalServer server;
		
		/**
		 * Construct a new NetScript Server exception listener that is attached to a given
		 * NetScript Server.
		 * 
		 * @param server the NetScript Server to delegate exception events to
		 */
		public LocalServerExceptionListener(NdLocalServer server)
		{
			this.server = server;
		}
		
		/**
		 * Clear the NetScript server.
		 */
		public void clearServer()
		{
			server = null;
		}
		
		/**
		 * @see com.quarilix.system.NdExceptionListener#onException(com.quarilix.system.NdExceptionEvent)
		 */
		public void onException(NdExceptionEvent event)
		{
			NdLocalServer NdLocalServerSnap = server;
			if (NdLocalServerSnap != null)
			{
				NdLocalServerSnap.notifyException(event);
			}
		}
	}
		
  /**
	 * @see com.quarilix.server.base.NdManagedServer#addManagedNdServerManagementListener
	 */
	public void addManagedNdServerManagementListener(
	  NdServerManagementListener serverManagementListener
	  )
	{
		attachServerManagementListener(serverManagementListener, true);
	}

  /**
	 * @see com.quarilix.server.base.NdManagedServer#removeManagedNdServerManagementListener
	 */
	public void removeManagedNdServerManagementListener(
	  NdServerManagementListener managedServerManagementListener
	  )
	{
		try
		{
			detachServerManagementListener(managedServerManagementListener, true);
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
	}
	
  /**
	 * @see com.quarilix.server.base.NdServer#addNdServerManagementListener
	 */
	public void addNdServerManagementListener(
	  NdServerManagementListener serverManagementListener
	  )
	{
		attachServerManagementListener(serverManagementListener, false);
	}

  /**
	 * @see com.quarilix.server.base.NdServer#removeNdServerManagementListener
	 */
	public void removeNdServerManagementListener(
	  NdServerManagementListener serverManagementListener
	  )
	{
		try
		{
			detachServerManagementListener(serverManagementListener, false);
		}
		catch(InterruptedException e)
		{
			throw new NdLocalServerRuntimeException(getServerId(), e);
		}
	}
	
	/**
	 * Lazy creation uses a double check on the volatile field, so every thread sees a fully built
	 * Vector. Managed listeners are also recorded for removal at shutdown and activated.
	 */
	private void attachServerManagementListener(
	  NdServerManagementListener serverManagementListener, 
	  boolean manageListener
	  )
	{
		// Add the server management listener to the vector of server management listeners
		
		Vector currListeners = serverManagementListeners;
		
		if (currListeners == null)
		{
			synchronized (this)
			{
				currListeners = serverManagementListeners;
				
				if (currListeners == null)
				{
					currListeners = new Vector();
					serverManagementListeners = currListeners;
				}
			}
		}
		
  	synchronized (currListeners)
  	{
  		currListeners.addElement(serverManagementListener);
  	}

		if (manageListener)
		{
			recordServerManagementListener(serverManagementListener);
			activateComponent(serverManagementListener);
		}
	}
	
	private void detachServerManagementListener(
	  NdServerManagementListener serverManagementListener, 
	  boolean manageListener
	  ) throws InterruptedException
	{
		Vector currListeners = serverManagementListeners;
		
		if (currListeners != null)
		{
			// Remove the server management listener object from the collection of server
			// management listeners
			synchronized (this)
			{
				currListeners.removeElement(serverManagementListener);
			}
		}

		if (manageListener)
		{
			forgetServerManagementListener(serverManagementListener);
			deactivateComponent(serverManagementListener);
		}
	}
	
	private void recordServerManagementListener(
	  NdServerManagementListener serverManagementListener
	  )
	{
		Vector currListenersToRemove = serverManagementListenersToRemove;

		if (currListenersToRemove == null)
		{
			synchronized(this)
			{
				currListenersToRemove = serverManagementListenersToRemove;
				
				if (currListenersToRemove == null)
				{
					currListenersToRemove = new Vector();
					serverManagementListenersToRemove = currListenersToRemove;
				}
			}
		}
		
		synchronized (currListenersToRemove)
		{
			currListenersToRemove.addElement(serverManagementListener);
		}
	}

	private void forgetServerManagementListener(
	  NdServerManagementListener serverManagementListener
	  )
	{
	  synchronized (this)
	  {
			Vector currListenersToRemove = serverManagementListenersToRemove;
			
			if (currListenersToRemove != null)
			{
				currListenersToRemove.removeElement(serverManagementListener);
			}
	  }
	}

	/**
	 * Snapshot and reset under the lock, so only one caller detaches the managed listeners. They
	 * are detached as unmanaged because shutdown has already stopped, unexported and disconnected
	 * every component.
	 */
	private void removeAllServerManagementListeners() throws InterruptedException
	{
		NdServerManagementListener[] nsmlListenersSnapshot = null;

		// Insure that only one thread at a time is removing all server management
		//  listeners from the NetScript server
		synchronized(this)
		{
			Vector currListenersToRemove = serverManagementListenersToRemove;

			if (currListenersToRemove != null)
			{
				nsmlListenersSnapshot = new NdServerManagementListener[currListenersToRemove.size()];
				currListenersToRemove.copyInto(nsmlListenersSnapshot);
				currListenersToRemove.removeAllElements();
				
				serverManagementListenersToRemove = null;
			}
		}
		
		if (nsmlListenersSnapshot != null)
		{
			for (int index = 0; index < nsmlListenersSnapshot.length; index++)
			{
				detachServerManagementListener(nsmlListenersSnapshot[index], false);
			}
		}
	}

	/**
	 * Notify all interested server management listeners of a server management event.
	 *  
	 * @param serverManagementEvent server management event
	 */
	public void notifyServerManagementEvent(NdServerManagementEvent serverManagementEvent)
	{
    // Notify current listeners
		Vector currListeners = serverManagementListeners;

		if (currListeners != null)
		{
		  // Notify management and state change event
			NdServerManagementListener listener;

			Object[] listenersSnapshot = currListeners.toArray();
			for (int ind = 0; ind < listenersSnapshot.length; ind++)
			{
				listener = (NdServerManagementListener)listenersSnapshot[ind];
				listener.onServerManagementEvent(serverManagementEvent);
			}
		}
	}
	
	/**
	 * Without a management bean config, neither publisherServer nor serverMgmtBean is set. A
	 * deployment manager's publisher is preferred, so this needs
	 * createDeploymentManagerServerManagers to have run.
	 */
	protected void initializeMgmtBean(NdServerConfig serverCfg) throws NdLocalServerException
	{
		NdMgmtBeanConfig mgmtBeanCfg =  serverCfg.getMgmtBeanConfig();

    if (mgmtBeanCfg != null)
    {
      // If there's a (usable) deployment manager running, use its publisher -
      NdDeploymentManager deploymentManager = findDeploymentManager(serverCfg);
      if (deploymentManager != null)
      {
        publisherServer = deploymentManager.getPublisherServer();
      }
      
      // Otherwise privately create a publisher server -
      if (publisherServer == null)
      {
        NdMgmtBeanPublisherServerFactory pubServerFactory = mgmtBeanCfg.getPublisherServerFactory();
        try
        {
          publisherServer = pubServerFactory.newPublisherServer();
        }
        catch (NdManagementException e)
        {
          throw new NdLocalServerException(serverId, e);
        }
      }
      
      // And now create the server management bean
      createServerMgmtBean(mgmtBeanCfg);
    }
	}
	
  /**
   * Find the DeploymentManager managing this NetScript Server, if any.
   *   
   * @param serverCfg server configuration
   * @return DeploymentManager, if found; null otherwise.
   */
  private NdDeploymentManager findDeploymentManager(NdServerConfig serverCfg)
  {
    NdDeploymentManager deploymentManager = null;
    
    if (deploymentManagerServerManagers == null)
    {
      return null;
    }

    for (int ind = 0; ind < deploymentManagerServerManagers.size(); ind++)
    {
      NdDeploymentManagerServerManager serverManager = 
        (NdDeploymentManagerServerManager)deploymentManagerServerManagers.elementAt(ind);
      
      if (serverManager != null && serverManager instanceof NdDeploymentManagerJavaServerManagerBase)
      {
        deploymentManager = ((NdDeploymentManagerJavaServerManagerBase)serverManager).getDeploymentManager();
        break;
      }
    }
    
    return deploymentManager;
  }

  /**
   * Filling in the missing service management bean factories must happen before configure creates
   * the services.
   */
  protected void createServerMgmtBean(NdMgmtBeanConfig mgmtBeanCfg)
  {
    NdServerMgmtBeanFactory serverMgmtFactory = mgmtBeanCfg.getServerMgmtBeanFactory();
    if (serverMgmtFactory != null)
    {
      serverMgmtBean = serverMgmtFactory.newNdServerMgmtBean(this);
      if (serverMgmtBean != null)
      {
        // First publish, then add listeners
        ((NdMgmtBeanBase)serverMgmtBean).getPublisher().publish();
        
        // Include the server management bean in the server management event notifications
        addNdServerManagementListener((NdServerManagementListener)serverMgmtBean);
        
        // Include the server management bean in the exception notifications
        addNdExceptionListener((NdExceptionListener)serverMgmtBean);
      }
      
      // Make sure all services have a service management bean factory.
      NdServiceConfig[] serviceCfgs = getServerConfig().getServiceConfig();
      for (int ind = 0; ind < serviceCfgs.length; ind++)
      {
        if (serviceCfgs[ind].getServiceMgmtBeanFactory() == null)
        {
          serviceCfgs[ind].setServiceMgmtBeanFactory(new NdServiceMgmtBeanFactory());
        }
      }
    }
  }

  /**
   * Dispose the server management bean, if any, associated with this server,
   * and shut down the publisher server.
   * 
   * @throws NdLocalServerException if the publisher server shutdown fails
   */
  private void disposeMgmtBean() throws NdLocalServerException
  {
    if (publisherServer != null)
    {
      if (serverMgmtBean != null)
      {
        ((NdMgmtBeanBase)serverMgmtBean).dispose();
        serverMgmtBean = null;
      }
      
      try
      {
        publisherServer.shutdown();
      }
      catch (NdManagementException e)
      {
        throw new NdLocalServerException(serverId, e);
      }
    }
  }

  /**
   * Get the server management bean, if any, associated with this server.
   * <p>
   * Null if there is no management bean.
   * 
   * @return server management bean, if any.
   */
  public NdServerMgmtBean getServerMgmtBean()
  {
    return serverMgmtBean;
  }

  /**
   * Get the NetScript Server publisher server instance, if any, associated
   * with it.
   * <p>
   * Null if there is no publisher server available.
   * 
   * @return publisher server associated with this server.
   */
  public NdMgmtBeanPublisherServer getPublisherServer()
  {
    return publisherServer;
  }

  /**
   * Without a configured factory a default NdLogManagerFactory is used. Each configured logger is
   * created eagerly; the returned logger is not kept.
   */
  protected void createLogManager(NdServerConfig serverCfg)
  {  
    NdLogManagerFactory logManagerFactory = serverCfg.getLogManagerFactory();
    if (logManagerFactory == null)
    {
      logManagerFactory = new NdLogManagerFactory();
    }
    
    logManager = logManagerFactory.createLogManager();
    
    // Create all loggers contained in the server configuration.
    NdLoggerConfig[] loggerConfigs = serverCfg.getLoggerConfig();
    if (loggerConfigs != null)
    {
      for (int i = 0; i < loggerConfigs.length; i++)
      {
        logManager.getLogger(loggerConfigs[i]);
      }
    }
  }

  /**
   * @return the logManager
   */
  public NdLogManager getLogManager()
  {
    return logManager;
  }

	/**
	 * Get the NetScript Server thread group for this server.
	 *
	 * @return NetScript Server thread group, or null if none.
	 */
	public NdServerThreadGroup getServerThreadGroup()
	{
		NdServerThreadGroup serverThreadGroup = null;

		if (serverConfig.usesThreads())
		{
			NdServiceManager serviceManager = getServiceManager();
			if (serviceManager instanceof NdLocalServiceManager)
			{
				serverThreadGroup = ((NdLocalServiceManager)serviceManager).getServerThreadGroup();
			}
		}

		return serverThreadGroup;
	}
	
	/**
	 * Get the runtime exception handler for this NetScript Server.
	 * 
	 * @return runtime exception handler for this NetScript Server.
	 */
	public NdRuntimeExceptionHandler getRuntimeExceptionHandler()
	{
		return runtimeExceptionHandler;
	}

	/**
	 * Get the current service manager for this NetScript Server.
	 * 
	 *   	@return current service manager, or null if none.
	 */
	public NdServiceManager getServiceManager()
	{
		return serviceManager;
	}

	/**
	 * Get a monitored access view on the monitored service manager of this server.
	 * 
	 * @return monitored view on the monitored service manager for this server.
	 */
	public NdMonitoredServiceManager getManagedMonitoredServiceManager()
	{
		return new MonitoredServiceManagerView();
	}
	
	/**
	 * MonitoredServiceManagerView is a monitored access view onto the monitored service manager
	 * delegated to be accessed through this NetScript Server.
	 */
	private class MonitoredServiceManagerView implements NdMonitoredServiceManager
	{
		/**
		 * @see com.quarilix.server.base.NdMonitoredServiceManager#addNdServiceManagerListener
		 */
		public void addNdServiceManagerListener(NdServiceManagerListener serviceManagerListener)
		{
			NdMonitoredServiceManager monitoredServiceManager = (NdMonitoredServiceManager) getServiceManager();
			monitoredServiceManager.addNdServiceManagerListener(serviceManagerListener);
			NdLocalServer.this.recordServiceManagerListener(serviceManagerListener);
			NdLocalServer.this.activateComponent(serviceManagerListener);
		}

		/**
		 * Remove a monitored service manager listener from the service manager of the NetScript server.
		 * 
		 * @param serviceManagerListener service manager listener to remove
		 */
		public void removeNdServiceManagerListener(NdServiceManagerListener serviceManagerListener)
		{
			NdMonitoredServiceManager monitoredServiceManager = (NdMonitoredServiceManager) getServiceManager();

			if (monitoredServiceManager != null)
			{
				monitoredServiceManager.removeNdServiceManagerListener(serviceManagerListener);
				
				synchronized(this)
				{
					NdLocalServer.this.serviceManagerListeners.removeElement(serviceManagerListener);
				}

				try
				{
					NdLocalServer.this.deactivateComponent(serviceManagerListener);
				}
				catch(InterruptedException e)
				{
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Get a look-through view of a service for the service that is registered with a specific name on
	 * the NetScript Server.  The return value may be null.  When the return value is non-null, 
	 * it may become invalid (throw exceptions when accessed) if the underlying service is
	 * shutdown at some time.
	 * 
	 * @param serviceName	name of service to look-up.
	 * @return current look-through view of the requested service.
	 */
	public NdService getService(String serviceName)
	{
		return serviceManager.getService(new NdServiceId(serviceManager.getServerId(), serviceName));
	}
	
	/**
	 * Add a new service to the server.
	 * 
	 * @param	serviceConfig configuration used to create the service.
	 * @return	new service.
	 */
	public NdService addService(NdServiceConfig serviceConfig)
	{
		NdServiceConfig[] oldServiceConfigs = serverConfig.getServiceConfig();
		NdServiceConfig[] newServiceConfigs = new NdServiceConfig[oldServiceConfigs.length + 1];
		
		for (int ind = 0; ind < oldServiceConfigs.length; ind++)
		{
			newServiceConfigs[ind] = oldServiceConfigs[ind];
		}
		newServiceConfigs[oldServiceConfigs.length] = serviceConfig;
		
		serverConfig.setServiceConfig(newServiceConfigs);
		serviceConfig.specifyServer(this);
		
		return serviceManager.createService(serviceConfig);
	}
	
	/**
	 * Get the names of all services currently available in a NetScript Server.
	 * <p>
	 * A zero length array value is a sign that there are no services
	 * currently registered with the NetScript Server.
	 * 
	 * @return names of all services known to the NetScript Server.
	 */
	public String[] getServiceNames()
	{
		NdServiceId[] serviceIds = serviceManager.getServiceIds();
		int numServiceIds = serviceIds.length;
		String[] serviceNames = new String[numServiceIds];
		for (int ind = 0; ind < numServiceIds; ind++)
		{
			serviceNames[ind] = serviceIds[ind].getServiceName();
		}
		return serviceNames;
	}

	/**
	 * Get a live view of a service that is registered with the NetScript server with a given name.
	 * <p>
	 * This method will never return null.  The service returned may become invalid
	 * (throw exceptions when accessed) if the underlying service is shutdown
	 * at some time.
	 * 
	 * @param	serviceName	name of service needed.
	 * @return	live view of service fetched.
	 * @throws NdLocalServerException if the look-up fails or the requested service can't be found
	 */
	public NdService getExistingService(String serviceName) throws NdLocalServerException
	{
		NdService service;
		
		try
		{
			service = getService(serviceName);
		}
		catch(RuntimeException e)
		{
			NdLocalServerException NdLocalServerException = 
				new NdLocalServerException(
				  getServerId(), 
				  NdStrings.formatOne("LookupServiceFailed", serviceName), e);
			
			notifyException(NdLocalServerException);
			throw NdLocalServerException;
		}
		
		if (service == null)
		{
			NdLocalServerException NdLocalServerException = 
				new NdLocalServerException(getServerId(), NdStrings.formatOne("NoSuchService", serviceName));
			
			notifyException(NdLocalServerException);
			throw NdLocalServerException;
		}
		
		return service;
	}

	/**
	 * Reset the service with the given name on this NetScript Server.
	 * 
	 * @param serviceName	name of the service to be reset.
	 * @throws NdLocalServerException	if the reset of the service fails.
	 */
	public void resetService(String serviceName) throws NdLocalServerException
	{
		NdService service;
		
		try
		{
			service = getExistingService(serviceName);
		}
		catch(NdLocalServerException e)
		{
			throw NdLocalServerRuntimeException.makeLocalServerRuntimeException(e.getServerId(), e);
		}
		resetService(service);
	}
	
  /**
   * Get the NetScript Server ID.
   * 
   * @return server id
   */
  public NdServerId getServerId()
  {
  	return serverId;
  }

  /**
   * Get the NetScript Server configuration.
   * 
   * @return server configuration
   */
  public NdServerConfig getServerConfig()
  {
  	return serverConfig;
  }
}
