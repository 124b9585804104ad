/*
 * Holds the fixed names the configuration wizard offers as choices and the fully qualified class
 * names it uses for servers, managers, multicasters, agent factories and loaders.
 * NdConfigWizHTMLTemplate implements this interface, so it and its subclasses use these names
 * without qualification. Several arrays are read by position, so an index in one list corresponds
 * to the same index in another. Many class names come in threaded and non-threaded pairs, and some
 * have an "OLD_" counterpart kept alongside the current name.
 */
package com.quarilix.server.util.configurator.servlet;

/**
 * Defines all the constants required by the Configuration Wizard.
 */
public interface NdConfigWizConstants

{
	/**
	 * Parallel to SERVER_FACTORY_CLASSES: for example, index 1 "AsynchronousStateful" pairs with
	 * NdAsynchronousStatefulServer at index 1, so both arrays must change together.
	 */
	public static final String[] SERVER_TYPES = { "Stateless", "AsynchronousStateful", "SynchronousStateful" };
	public static final String[] SERVER_FACTORY_CLASSES = { "com.quarilix.server.deploy.NdStatelessServer", "com.quarilix.server.deploy.NdAsynchronousStatefulServer", "com.quarilix.server.deploy.NdSynchronousStatefulServer" };
	/**
	 * The synchronous and asynchronous service manager class names are kept as a pair.
	 */
	public static final String SYNC_SERVICE_MANAGER = "com.quarilix.server.local.NdLocalServiceManager";
	public static final String ASYNC_SERVICE_MANAGER = "com.quarilix.server.local.NdAsyncLocalServiceManager";
	/**
	 * Threaded and non-threaded variants of the same multicaster.
	 */
	public static final String ASYNC_MULTICASTER = "com.quarilix.system.NdAsyncExceptionMulticaster";
	public static final String NONTHREADED_ASYNC_MULTICASTER = "com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster";
	
	/**
	 * Display choices for the deployment environment; these are plain labels, not class names.
	 */
	public static final String[] DEPLOYMENT_ENVIRONMENT_CHOICES = { "Java", "EJB", "EJBinline", "CORBA", "JNI", "RMI", "ASP", "Servlet", "MTS", "COM", "Twister", "RDO" };
	public static final String[] RECYCLE_CHOICES = { "Reinitialize", "None" };
	/**
	 * CONTEXT_CHOICES has six entries while CONTEXT_INTERNAL_NAMES has three, so lookups by
	 * position into the internal names only cover indexes 0 to 2.
	 */
	public static final String[] CONTEXT_CHOICES = { "Invoker", "Mapper", "Poster", "InvokerAW", "MapperAW", "PosterAW" } ;
	public static final String[] CONTEXT_INTERNAL_NAMES = { "com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext", "com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext", "com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext" };
	/**
	 * The loader constants at the end of this interface name classes for the first two choices,
	 * ProjectFile and SerializedProjectFile.
	 */
	public static final String[] RULE_PROJECT_TYPE_CHOICES = { "ProjectFile", "SerializedProjectFile", "ProjectLoaderClass" };
	public static final String ARGUMENT_ENTITY = "SrlArgumentsObjectFactory";
	public static final String MAPPING_ENTITY  = "SrlMappingClass";
	public static final String INVOCATION_ENTITY = "SrlInvocationFunctional";
	public static final String INVOCATION_ARGTYPE = "SrlArgumentType";

	/**
	 * Each value mapper has a current class name and an "OLD_" class name in a different package;
	 * both are kept here.
	 */
	public static final String COM_VALUE_MAPPER	= "com.quarilix.engines.rules.com.NdRulesComValueMapper";
	public static final String OLD_COM_VALUE_MAPPER	= "com.quarilix.server.rules.com.NdComRulesServiceAgentValueMapper";
	public static final String JAVA_VALUE_MAPPER	= "com.quarilix.engines.rules.java.NdRulesJavaValueMapper";
	public static final String OLD_JAVA_VALUE_MAPPER	= "com.quarilix.server.rules.NdRulesServiceAgentValueMapper";
	
	/**
	 * The event enabler names are kept in a fixed order, so code that reads them by position
	 * depends on this order.
	 */
	public static final String[] ENABLER_NAMES =
	{
			"ServiceQuestionsEventsEnabler",
			"ServicePrintEventsEnabler",
			"ServiceSessionExceptionEventsEnabler",
			"ServiceAgentEventsEnabler",
			"ServerExceptionEventsEnabler",
			"ServiceExceptionEventsEnabler",
			"SystemErrStreamEventsEnabler",
			"SystemOutStreamEventsEnabler",
			"ServiceEventsEnabler",
			"ServiceSessionEventsEnabler",
			"ServiceManagerEventsEnabler"
	};
	
	
	/**
	 * Agent factories come in threaded, non-threaded, asynchronous and "OLD_" variants for both
	 * the agent and the script flavour.
	 */
	public static final String SYNC_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdAgentRulesServiceAgentFactory";
	public static final String NONTHREADED_SYNC_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdNonThreadedAgentRulesServiceAgentFactory";
	public static final String ASYNC_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdAsyncAgentRulesServiceAgentFactory";
	public static final String SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
	public static final String ASYNC_SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdAsyncScriptRulesServiceAgentFactory";
	public static final String NONTHREADED_SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory";
	public static final String OLD_SYNC_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdRulesServiceAgentFactory";
	public static final String OLD_ASYNC_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdAsyncRulesServiceAgentFactory";
	/**
	 * Each multicaster, resetter and reloader has a threaded class name and a non-threaded
	 * counterpart directly below it.
	 */
	public static final String RUNTIME_MULTICASTER = "com.quarilix.server.local.NdServiceExceptionMulticaster";
	public static final String NONTHREADED_RUNTIME_MULTICASTER = "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster";
	public static final String THREADGROUPS_MULTICASTER = "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster";
	public static final String NONTHREADED_THREADGROUPS_MULTICASTER = "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster";
	public static final String RESETTER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread";
	public static final String NONTHREADED_RESETTER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase";
	public static final String RELOADER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread";
	public static final String NONTHREADED_RELOADER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase";
	public static final String RULE_PROJECT_FILE_LOADER = "com.quarilix.server.rules.NdRulesProjectFileLoader";
	public static final String SERIALIZED_RULE_PROJECT_FILE_LOADER = "com.quarilix.server.rules.NdSerializedRulesProjectFileLoader";

	
	
}
