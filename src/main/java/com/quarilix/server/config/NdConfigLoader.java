/*
 * Builds the server's configuration loader on top of NdDynObjConfigLoader by handing it three
 * static tables from the constructor: a list of package prefixes, rows that pair a fully qualified
 * class name with its short names, and a set of fully qualified class names. Because the class is
 * abstract, each concrete loader reaches that registration through one of the two protected
 * constructors, and every instance is given the same three tables. Reading itself is left to the
 * base class. readResource only serializes calls on one instance and changes the exception type,
 * turning an NdDynObjRuntimeException into an NdServerRuntimeException.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Configuration loader for the server configuration classes.
 * This class provides configuration class lookups: it registers the class search prefixes,
 * the tag name - class name table and the classes that have no compatible readResource method.
 * Tag name is a key for runtime lookup of a corresponding tag name - class name table entry.
 */
public abstract class NdConfigLoader extends NdDynObjConfigLoader
{	
	/**
	 * These prefixes are passed to setClassSearchPrefixes in this order. Each of the first six
	 * packages appears twice, once ending in "Nd" and once ending in a dot. Prepending the first
	 * prefix to "ServiceConfig" gives "com.quarilix.server.config.NdServiceConfig". Prepending
	 * the seventh gives "com.quarilix.server.config.ServiceConfig". The entries are plain
	 * strings, so a package that is renamed or moved is not caught at compile time and must be
	 * edited here by hand.
	 */
	private static final String[] classSearchPrefixes =
	{
		"com.quarilix.server.config.Nd",
		"com.quarilix.server.rules.Nd",
		"com.quarilix.server.deploy.Nd",
		"com.quarilix.server.deploy.rules.Nd",
		"com.quarilix.server.innovator.Nd",
		"com.quarilix.server.deploy.rules.servlets.Nd",
		"com.quarilix.server.config.",
		"com.quarilix.server.rules.",
		"com.quarilix.server.deploy.",
		"com.quarilix.server.deploy.rules.",
		"com.quarilix.server.innovator.",
		"com.quarilix.server.deploy.rules.servlets.",
		"com.quarilix.server.qdeployer.subconfig.Nd",
		"com.quarilix.objects.base.Nd",
		"com.hnc.core.server.activity.deploy."
	};
	
	/**
	 * Each row begins with a fully qualified class name followed by one to five shorter names, and
	 * the rows are turned into the table by createTagToClassNameTable. Most rows list the simple
	 * class name both with and without its leading Nd. Some rows instead add names that do not
	 * follow that pattern: the NdLogFactory row lists FormatterFactory, HandlerFactory,
	 * FilterFactory, AppenderFactory and LayoutFactory, and the NdMgmtBeanPublisherServerFactory
	 * row lists only PublisherServerFactory. Several classes here, such as those in
	 * com.quarilix.util.logging and com.quarilix.server.management.config, sit in packages not
	 * listed in classSearchPrefixes. A trailing comma inside a row or after the last row is legal
	 * in a Java array initializer and adds no element.
	 */
	private static final Hashtable tagToClassNameTable = 
		createTagToClassNameTable(
			new String[][] {
				{"com.quarilix.server.config.NdServiceExceptionMonitorFactory",
				"NdServiceExceptionMonitorFactory", "ServiceExceptionMonitorFactory"},
				{"com.quarilix.server.config.NdServiceConfig",
				"NdServiceConfig", "ServiceConfig"},
				{"com.quarilix.server.deploy.NdEventsEnabler",
				"EventsEnabler", "NdEventsEnabler"},
				{"com.quarilix.server.deploy.NdServiceExceptionEventsEnabler",
				"NdServiceExceptionEventsEnabler", "ServiceExceptionEventsEnabler"},
				{"com.quarilix.server.qdeployer.subconfig.NdDynamicConfig",
				"DynamicConfig"},
				{"com.quarilix.server.config.NdServerFactory",
				"NdServerFactory", "ServerFactory"},
				{"com.quarilix.server.config.NdServiceManagerMonitorFactory",
				"NdServiceManagerMonitorFactory", "ServiceManagerMonitorFactory"},
				{"com.quarilix.server.innovator.NdPromItemExtractorFactory",
				"PromItemExtractorFactory", "ItemExtractorFactory",
				"NdPromItemExtractorFactory"},
				{"com.quarilix.server.rules.NdRulesServerConfig",
				"RulesServerConfig", "NdRulesServerConfig"},
				{"com.quarilix.server.config.NdServiceSessionInitialStateLoaderFactory",
				"ServiceSessionInitialStateLoaderFactory", "NdServiceSessionInitialStateLoaderFactory"},
				{"com.quarilix.server.config.NdServiceExecutionContextFactory",
				"ServiceExecutionContextFactory", "NdServiceExecutionContextFactory"},
				{"com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory",
				"NdInnovatorRepositoryAccessorFactory",
				"InnovatorRepositoryAccessorFactory",},
				{"com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory",
				"SerializedRulesProjectLoaderFactory",
				"NdSerializedRulesProjectLoaderFactory"},
				{"com.quarilix.server.deploy.NdServiceSessionExceptionEventsEnabler",
				"ServiceSessionExceptionEventsEnabler",
				"NdServiceSessionExceptionEventsEnabler"},
				{"com.quarilix.server.deploy.NdServiceAgentEventsEnabler",
				"ServiceAgentEventsEnabler", "NdServiceAgentEventsEnabler"},
				{"com.quarilix.server.rules.NdRulesServicePerformanceGatheringConfig",
				"NdRulesServicePerformanceGatheringConfig", "RulesServicePerformanceGatheringConfig"},
				{"com.quarilix.server.deploy.NdSystemErrStreamEventsEnabler",
				"NdSystemErrStreamEventsEnabler",
				"SystemErrStreamEventsEnabler"},
				{"com.quarilix.server.deploy.NdServiceQuestionsEventsEnabler",
				"NdServiceQuestionsEventsEnabler",
				"ServiceQuestionsEventsEnabler"},
				{"com.quarilix.server.deploy.NdServicePrintEventsEnabler",
				"ServicePrintEventsEnabler", "NdServicePrintEventsEnabler"},
				{"com.quarilix.server.config.NdDeploymentManagerServerManagerFactory", 
				"DeploymentManagerServerManagerFactory",
				"NdDeploymentManagerServerManagerFactory"},
				{"com.quarilix.server.config.NdServiceSessionManagerMonitorFactory",
				"NdServiceSessionManagerMonitorFactory",
				"ServiceSessionManagerMonitorFactory",},
				{"com.quarilix.server.config.NdServiceSessionMonitorFactory",
				"NdServiceSessionMonitorFactory", "ServiceSessionMonitorFactory"},
				{"com.quarilix.server.config.NdServiceAgentValueMapperFactory",
				"NdServiceAgentValueMapperFactory", "ServiceAgentValueMapperFactory"},
				{"com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig",
				"QDeployerSubConfig"},
				{"com.quarilix.server.config.NdDeploymentManagerFactory", 
				"DeploymentManagerFactory",
				"NdDeploymentManagerFactory"},
				{"com.quarilix.server.deploy.NdSystemOutStreamEventsEnabler",
				"NdSystemOutStreamEventsEnabler",
				"SystemOutStreamEventsEnabler"},
				{"com.quarilix.server.config.NdEventFilterFactory", "EventFilterFactory",
				"NdEventFilterFactory"},
				{"com.quarilix.server.innovator.NdWorkspaceCredentialsProviderFactory",
				"WorkspaceCredentialsProviderFactory",
				"NdWorkspaceCredentialsProviderFactory"},
				{"com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory",
				"SrlMappingArgumentsObjectFactory",
				"NdSrlArgumentsObjectFactory",
				"SrlArgumentsObjectFactory"},
				{"com.quarilix.server.config.NdServiceSessionDebugFilterFactory",
				"ServiceSessionDebugFilterFactory",
				"NdServiceSessionDebugFilterFactory"},
				{"com.quarilix.server.config.NdServiceAgentFactoryFactory",
				"NdServiceAgentFactoryFactory", "ServiceAgentFactoryFactory"},
				{"com.quarilix.server.management.config.NdMgmtBeanPublisherServerFactory",
				"PublisherServerFactory"},
				{"com.quarilix.server.deploy.NdServiceUserDefinedEventsEnabler",
				"NdServiceUserDefinedEventsEnabler",
				"ServiceUserDefinedEventsEnabler"},
				{"com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory",
				"ServiceRuntimeExceptionMulticasterFactory",
				"NdServiceRuntimeExceptionMulticasterFactory"},
				{"com.quarilix.server.config.NdServiceManagerFactory",
				"ServiceManagerFactory", "NdServiceManagerFactory"},
				{"com.quarilix.server.deploy.rules.NdSrlInvocationFunctional",
				"SrlInvocationFunctional", "NdSrlInvocationFunctional"},
				{"com.quarilix.server.config.NdServiceSessionTraceFilterFactory",
				"NdServiceSessionTraceFilterFactory",
				"ServiceSessionTraceFilterFactory"},
				{"com.quarilix.server.config.NdDeploymentManagerAsynExceptionMulticasterFactory",
				"DeploymentManagerAsynExceptionMulticasterFactory",
				"NdDeploymentManagerAsynExceptionMulticasterFactory"},
				{"com.quarilix.server.config.NdJavaTypedValue",
				"NdJavaTypedValue", "JavaTypedValue"},
				{"com.quarilix.server.deploy.NdDeployServiceClientContextFactory",
				"NdDeployServiceClientContextFactory",
				"DeployServiceClientContextFactory"},
				{"com.quarilix.server.config.NdServiceAgentFactoryChangeMonitorFactory",
				"NdServiceAgentFactoryChangeMonitorFactory",
				"ServiceAgentFactoryChangeMonitorFactory"},
				{"com.quarilix.server.config.NdServiceCodeGeneratorConfig",
				"NdServiceCodeGeneratorConfig",
				"ServiceCodeGeneratorConfig"},
				{"com.quarilix.server.rules.NdRulesProjectLoaderFactory",
				"RulesProjectLoaderFactory", "NdRulesProjectLoaderFactory"},
				{"com.quarilix.server.config.NdConfigOption",
				"NdConfigOption", "ConfigOption"},
				{"com.quarilix.server.config.NdServerMonitorFactory",
				"NdServerMonitorFactory", "ServerMonitorFactory"},
				{"com.quarilix.server.config.NdDeploymentManagerMgmtBeanConfig", 
				"NdDeploymentManagerMgmtBeanConfig", "DeploymentManagerMgmtBeanConfig"},
				{"com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig",
				"NdDeployRulesServiceEntryPointConfig",
				"DeployRulesServiceEntryPointConfig"},
				{"com.quarilix.server.config.NdServiceMonitorFactory",
				"ServiceMonitorFactory", "NdServiceMonitorFactory"},
				{"com.quarilix.server.config.NdDeploymentManagerMonitorFactory", 
				"NdDeploymentManagerMonitorFactory",
				"DeploymentManagerMonitorFactory"},
				{"com.quarilix.server.config.NdDeploymentManagerAuditFactory", 
				"DeploymentManagerAuditFactory",
				"NdDeploymentManagerAuditFactory"},
				{"com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory",
				"NdRulesProjectInnovatorLoaderFactory",
				"RulesProjectInnovatorLoaderFactory"},
				{"com.quarilix.server.rules.NdRulesServiceDebugConfig",
				"RulesServiceDebugConfig", "NdRulesServiceDebugConfig"},
				{"com.quarilix.server.config.NdServiceSessionInitialStateURLLoaderFactory",
				"ServiceSessionInitialStateURLLoaderFactory",
				"NdServiceSessionInitialStateURLLoaderFactory"},
				{"com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory",
				"ServiceThreadGroupsExceptionMulticasterFactory",
				"NdServiceThreadGroupsExceptionMulticasterFactory"},
				{"com.quarilix.server.config.NdServiceAgentReloaderFactory",
				"ServiceAgentReloaderFactory", "NdServiceAgentReloaderFactory"},
				{"com.quarilix.server.config.NdMgmtBeanConfig",
				"NdMgmtBeanConfig", "MgmtBeanConfig"},
				{"com.quarilix.server.innovator.NdRepositoryCredentialsProviderFactory",
				"RepositoryCredentialsProviderFactory",
				"NdRepositoryCredentialsProviderFactory"},
				{"com.quarilix.server.config.NdServiceUserDefinedEventMonitorFactory",
				"ServiceUserDefinedEventMonitorFactory",
				"NdServiceUserDefinedEventMonitorFactory"},
				{"com.quarilix.server.config.NdServiceAgentResetterFactory",
				"NdServiceAgentResetterFactory",
				"ServiceAgentResetterFactory"},
				{"com.quarilix.server.config.NdServiceDispenserStrategyFactory",
				"NdServiceDispenserStrategyFactory",
				"ServiceDispenserStrategyFactory"},
				{"com.quarilix.server.rules.NdRulesServiceConfig",
				"NdRulesServiceConfig", "RulesServiceConfig"},
				{"com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory", 
				"DeploymentManagerServiceInfoFactory",
				"NdDeploymentManagerServiceInfoFactory"},
				{"com.quarilix.server.qdeployer.subconfig.NdJavaQDeployerSubConfig",
				"JavaQDeployerSubConfig"},
				{"com.quarilix.server.deploy.NdServiceManagerEventsEnabler",
				"ServiceManagerEventsEnabler",
				"NdServiceManagerEventsEnabler"},
				{"com.quarilix.server.deploy.NdServiceEventsEnabler",
				"ServiceEventsEnabler", "NdServiceEventsEnabler"},
				{"com.quarilix.server.config.NdServiceClientContextFactory",
				"ServiceClientContextFactory", "NdServiceClientContextFactory"},
				{"com.quarilix.server.deploy.rules.NdSrlResultExtractorFunctional",
				"NdSrlResultExtractorFunctional",				
				"SrlResultExtractorFunctional"},
				{"com.quarilix.server.deploy.NdServerExceptionEventsEnabler",
				"NdServerExceptionEventsEnabler", "ServerExceptionEventsEnabler"},
				{"com.quarilix.util.logging.NdLogFactory", "FormatterFactory",
				"HandlerFactory",
				"FilterFactory",
				"AppenderFactory",
				"LayoutFactory"
				},
				{"com.quarilix.server.config.NdServiceSessionPerformanceGatheringFilterFactory",
				"ServiceSessionPerformanceGatheringFilterFactory",
				"NdServiceSessionPerformanceGatheringFilterFactory"},
				{"com.quarilix.objects.base.NdDeploymentValueMapperConfig",
				"DeploymentValueMapperConfig"},
				{"com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory",
				"NdRulesServiceAgentFactoryFactory",
				"RulesServiceAgentFactoryFactory"},
				{"com.quarilix.server.config.NdDeploymentManagerEventMulticasterFactory", 
				"NdDeploymentManagerEventMulticasterFactory",
				"DeploymentManagerEventMulticasterFactory"},
				{"com.quarilix.server.config.NdCodeGeneratorOption",
				"NdCodeGeneratorOption", "CodeGeneratorOption"},
				{"com.quarilix.server.config.NdServerManagementMonitorFactory",
				"NdServerManagementMonitorFactory", "ServerManagementMonitorFactory"},
				{"com.quarilix.server.deploy.rules.NdSrlObjectInitializerFunctional",
				"SrlObjectInitializerFunctional",
				"NdSrlObjectInitializerFunctional"},
				{"com.quarilix.server.config.NdDeploymentManagerServiceResetExecutorFactory", 
				"DeploymentManagerServiceResetExecutorFactory",
				"NdDeploymentManagerServiceResetExecutorFactory"},
				{"com.quarilix.server.rules.NdRulesServiceTraceConfig",
				"RulesServiceTraceConfig", "NdRulesServiceTraceConfig"},
				{"com.quarilix.server.config.NdSystemOutStreamMonitorFactory",
				"SystemOutStreamMonitorFactory",
				"NdSystemOutStreamMonitorFactory"},
				{"com.quarilix.server.deploy.rules.NdDeployRulesServerConfig",
				"DeployRulesServerConfig", "NdDeployRulesServerConfig"},
				{"com.quarilix.server.deploy.rules.NdSrlResultObjectFactory",
				"NdSrlResultObjectFactory", "SrlResultObjectFactory"},
				{"com.quarilix.server.config.NdServerConfig",
				"NdServerConfig", "ServerConfig"},	
				{"com.quarilix.server.config.NdCodeGeneratorOptionFactory",
				"NdCodeGeneratorOptionFactory", "CodeGeneratorOptionFactory"},	
				{"com.quarilix.server.config.NdJavaTypedParameter",
				"JavaTypedParameter", "NdJavaTypedParameter"},	
				{"com.quarilix.server.config.NdExceptionListenerFactory",
				"NdExceptionListenerFactory", "ExceptionListenerFactory"},	
				{"com.quarilix.server.config.NdDeploymentManagerSupportFactory", 
				"NdDeploymentManagerSupportFactory",
				"DeploymentManagerSupportFactory"},	
				{"com.quarilix.server.config.NdJavaTypedMethodArg",
				"NdJavaTypedMethodArg", "JavaTypedMethodArg"},	
				{"com.quarilix.server.config.NdServiceSessionInitialStateFileLoaderFactory",
				"NdServiceSessionInitialStateFileLoaderFactory",
				"ServiceSessionInitialStateFileLoaderFactory"},	
				{"com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory",
				"NdServerAsyncExceptionMulticasterFactory",
				"ServerAsyncExceptionMulticasterFactory"},	
				{"com.quarilix.server.config.NdServiceAgentMonitorFactory",
				"ServiceAgentMonitorFactory", "NdServiceAgentMonitorFactory"},	
				{"com.quarilix.server.config.NdServiceExecutorFactory",
				"ServiceExecutorFactory", "NdServiceExecutorFactory"},	
				{"com.quarilix.server.config.NdDeploymentManagerConfig", 
				"DeploymentManagerConfig",
				"NdDeploymentManagerConfig"},	
				{"com.quarilix.server.config.NdSystemErrStreamMonitorFactory",
				"SystemErrStreamMonitorFactory",
				"NdSystemErrStreamMonitorFactory"},	
				{"com.quarilix.server.config.NdDeploymentManagerExceptionMonitorFactory", 
				"NdDeploymentManagerExceptionMonitorFactory",
				"DeploymentManagerExceptionMonitorFactory"},	
				{"com.quarilix.server.deploy.NdServiceSessionEventsEnabler",
				"NdServiceSessionEventsEnabler", "ServiceSessionEventsEnabler"},	
				{"com.quarilix.server.deploy.NdClientContextEventsEnabler",
				"NdClientContextEventsEnabler", "ClientContextEventsEnabler"},	
				{"com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory",
				"NdDeployRulesServiceClientContextFactory",
				"DeployRulesServiceClientContextFactory"},	
				{"com.quarilix.server.config.NdFactory",
				"NdFactory", "Factory"},
				{"com.quarilix.server.deploy.NdDeployServiceSessionConfig",
				"NdDeployServiceSessionConfig", "DeployServiceSessionConfig"},
				{"com.quarilix.server.config.NdServiceQuestionsMonitorFactory",
				"ServiceQuestionsMonitorFactory",
				"NdServiceQuestionsMonitorFactory"},
				{"com.quarilix.server.config.NdServerSupportFactory",
				"ServerSupportFactory", "NdServerSupportFactory"},
				{"com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig",
				"NdDeployRulesServiceConfig", "DeployRulesServiceConfig"},
				{"com.quarilix.server.config.NdServiceEntryPointConfig",
				"ServiceEntryPointConfig", "NdServiceEntryPointConfig"},
				{"com.quarilix.server.config.NdServiceSupportFactory",
				"ServiceSupportFactory", "NdServiceSupportFactory"},
				}
			);

	/**
	 * Entries are fully qualified names rather than short names, so each must match the class name
	 * exactly. Four of them, NdConfigOption, NdDeploymentManagerMgmtBeanConfig, NdMgmtBeanConfig
	 * and NdDeploymentValueMapperConfig, also head rows in tagToClassNameTable. NdConfigOption,
	 * shown alongside, declares no readResource method. Its getOptionValue and setOptionValue
	 * pairs follow the JavaBeans naming pattern for an indexed property named optionValue. Its
	 * indexed setter writes into the existing array, so the array must be set first or the call
	 * throws NullPointerException, and an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Hashtable noCompatReadResourceClassNames = 
		createClassHasNoCompatReadResourceMethodTable(
			new String[]
			{
				"com.quarilix.template.repository.query.NdRomQueryFactory",
				"com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory",
				"com.quarilix.template.repository.deploy.NdRomExtractorFactory",
				"com.quarilix.server.config.NdConfigOption",
				"com.quarilix.server.config.NdDeploymentManagerMgmtBeanConfig", 
				"com.quarilix.server.config.NdMgmtBeanConfig",
				"com.quarilix.repository.config.NdCredentialsFactory",
				"com.quarilix.template.repository.deploy.NdRomExtractorFilterFactory",
				"com.quarilix.objects.base.NdDeploymentValueMapperConfig",
				"com.quarilix.repository.base.NdWorkspaceConnection",
				"com.quarilix.dynobj.NdAssemblyConfig",
				"com.quarilix.dynobj.NdClasspathConfig",
				"com.quarilix.repository.base.NdCredentials",
				"com.quarilix.dynobj.NdReferencedAssemblyConfig",
			}
			);



	/**
	 * NdConfigLoader constructor.
	 */
	protected NdConfigLoader()
	{
		// Delegates to the one-argument constructor with a null context, so both constructors end
		// in the same super call and the same table registration. What a null context means is
		// decided by NdDynObjConfigLoader, not here.
		this(null);
	}

	/**
	 * NdConfigLoader constructor.
	 */
	protected NdConfigLoader(NdClassLoadingContext classLoadingContext)
	{
		// Java requires the super call to come first in a constructor, so the base loader is built
		// with its class loading context before any tables are registered on it.
		super(classLoadingContext);
		// The argument order is prefixes, then tag rows, then the names without a compatible
		// readResource method. All three tables are static and already built, because static
		// fields are initialized when the class is initialized, before any constructor runs. Since
		// every instance of every subclass receives these same objects, editing a table changes
		// the setup of all loaders at once, not just one subclass.
		setClassSearchPrefixes(classSearchPrefixes, tagToClassNameTable, 
			noCompatReadResourceClassNames);
		
	}
	
	/**
	 * Declared synchronized, so concurrent calls on one loader instance run one at a time, while
	 * separate instances do not block each other. The lock stays held for the whole base-class
	 * read. As an override, this method cannot declare checked exceptions that the overridden
	 * method does not declare, so the listed ones come from the base class's own contract.
	 */
	@Override
	public synchronized void readResource(Object resource, NdDynObjObject targetObject)
		throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, IntrospectionException
	{
		// Only NdDynObjRuntimeException is caught. Every other exception from the base reader,
		// including the declared checked ones, leaves this method exactly as it was thrown.
		try
        {
            // All reading of resource into targetObject happens in the base class. This override
            // adds no reading logic of its own, only the lock and the exception translation.
            super.readResource(resource, targetObject);
        }
		catch (NdDynObjRuntimeException x)
        {
            // Passes the caught exception to the NdServerRuntimeException constructor, so code
            // calling the server loader deals with the server's exception type rather than the
            // dynobj one.
            throw new NdServerRuntimeException(x);
        }
	}
	
};
