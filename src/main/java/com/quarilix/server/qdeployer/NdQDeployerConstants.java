/*
 * Holds the shared string and character constants for pattern-based deployment: directory names,
 * file extensions, language and environment identifiers, default network settings, fully qualified
 * class names, and type and default-value spellings. It has no methods and no state, and code
 * reads the values straight from the interface. Most fields are string literals, which are
 * compile-time constants copied into every class that uses them, so a change here takes effect
 * there only after those classes are recompiled. The separator and label fields are not constant
 * expressions; they are computed when the interface is initialized and are read at run time.
 */
package com.quarilix.server.qdeployer;

import java.io.File;

/**
   Pattern-based deployment constants.
*/
public interface NdQDeployerConstants {
	/**
	 * These directory names hold no separator, so a full path needs FILE_SEP between the parent
	 * directory and the name.
	 */
	public static final String INCLUDE_DIR = "_include";
	public static final String CVS_DIR = "CVS";
	public static final String SUBVERSION_DIR = ".svn";
	/**
	 * Taken from java.io.File, so the value depends on the running platform, for example a
	 * backslash on Windows and a slash elsewhere; FILE_SEP and FILE_SEP_CHAR hold the same
	 * character, one as a String and one as a char.
	 */
	public static final String FILE_SEP = File.separator;
    public static final char FILE_SEP_CHAR = File.separatorChar;
	/**
	 * Each label is looked up by key through NdStrings.getString when the interface is
	 * initialized, so its text is fixed for as long as the class stays loaded; if a lookup throws,
	 * the interface fails to initialize on first access of a non-constant field.
	 */
	public static final String OBJECT_MAPPER_LABEL = NdStrings.getString("ObjectMapper");
    public static final String EVENT_POSTER_LABEL = NdStrings.getString("EventPoster");
    public static final String FUNCTION_INVOKER_LABEL = NdStrings.getString("FunctionInvoker");
    public static final String RULESET_INVOKER_LABEL = NdStrings.getString("RuleSetInvoker");
    public static final String DECTABLE_INVOKER_LABEL = NdStrings.getString("DecisionTableInvoker");
    public static final String DECTREE_INVOKER_LABEL = NdStrings.getString("DecisionTreeInvoker");
    public static final String SCOREMODEL_INVOKER_LABEL = NdStrings.getString("ScoreModelInvoker");
    public static final String RULEFLOW_FUNCTIONAL_INVOKER_LABEL = NdStrings.getString("RuleflowFunctionalInvoker");
	public static final String INVOKER_LABEL = NdStrings.getString("FunctionOrRuleSet");
	public static final String ACCESS_URL = NdStrings.getString("URL");
    public static final String ACCESS_FILE = NdStrings.getString("File");
    public static final String NONE_CHOSEN = NdStrings.getString("None");
    /**
     * String.equals is case-sensitive, so "topic" would not match MDB_DOMAIN_TYPE_TOPIC.
     */
    public static final String MDB_DOMAIN_TYPE_TOPIC = "Topic";
    public static final String MDB_DOMAIN_TYPE_QUEUE = "Queue";
    public static final String OBJECT_MAPPER_PREFIX = "map";
    public static final String EVENT_POSTER_PREFIX = "post";
	public static final String DEF_TEMPLATE_PREFIX = "Prefix";
	public static final String DEF_TEMPLATE_TITLE = "Title";
	public static final String DEF_ENTRY_POINT = "EntryPoint";
	public static final String CLASS_NAME = "CLASS_NAME";
	/**
	 * Extensions are stored without the leading dot, so a file name needs one added, for example
	 * "Server" + "." + JAVA_EXTENTION gives Server.java.
	 */
	public static final String JAVA_EXTENTION = "java";
	public static final String CSHARP_EXTENSION = "cs";
    public static final String JSHARP_EXTENSION = "jsl";
    public static final String VISUALBASIC_EXTENSION = "vb";
	public static final String CLASS_EXTENTION = "class";
	public static final String HTML_EXTENTION = "html";
	public static final String SERVER_EXTENTION = "server";
	public static final String DMANAGER_EXTENTION = "dmanager";
    public static final String BAT_EXTENTION = "bat";
    public static final String SH_EXTENTION = "sh";
	public static final String XML_EXTENTION = "xml";
	public static final String CRI_EXTENTION = "cri";
	public static final String DLL_EXTENTION = "dll";
	public static final String TLB_EXTENTION = "tlb";
	public static final String JAR_EXTENTION = "jar";
	public static final String SER_EXTENTION = "ser";
	public static final String WSDL_EXTENTION = "wsdl";
    public static final String FILE_ID_SERVER = "Server";
    public static final String FILE_ID_BEAN = "Bean";
    public static final String FILE_ID_SERVICE = "Service";
	/**
	 * JAVA_LANGUAGE and DEP_ENV_JAVA both hold "Java", so a string comparison alone cannot tell
	 * which of the two a value was meant as.
	 */
	public static final String JAVA_LANGUAGE = "Java";
	public static final String CSHARP_LANGUAGE = "C#";
	public static final String JSHARP_LANGUAGE = "J#";
	public static final String VISUALBASIC_LANGUAGE = "Visual Basic";
	/**
	 * Each .NET language has separate spellings under the VS_, WSDL_ and WEB_CONFIG_ prefixes, and
	 * they differ in case and form: CSHARP_LANGUAGE is "C#" but WEB_CONFIG_CSHARP is "c#", and
	 * these are not equal under String.equals.
	 */
	public static final String VS_CSHARP_LANGUAGE = "CSHARP";
    public static final String VS_JSHARP_LANGUAGE = "JSHARP";
	public static final String VS_VISUALBASIC_LANGUAGE = "VISUALBASIC";
	public static final String WSDL_CSHARP_LANGUAGE = "CS";
	public static final String WSDL_JSHARP_LANGUAGE = "VJS";
	public static final String WSDL_VISUALBASIC_LANGUAGE = "VB";
	public static final String VS_CSHARP_COMPILER = "csc";
	public static final String VS_JSHARP_COMPILER = "vjc";
	public static final String VS_VISUALBASIC_COMPILER = "vbc";
	/**
	 * WEB_CONFIG_VISUALBASIC holds "vb", the same value as VISUALBASIC_EXTENSION, while
	 * VS_VISUALBASIC_LANGUAGE and WSDL_VISUALBASIC_LANGUAGE differ from both.
	 */
	public static final String WEB_CONFIG_CSHARP = "c#";
	public static final String WEB_CONFIG_JSHARP = "VJ#";
	public static final String WEB_CONFIG_VISUALBASIC = "vb";
    /**
     * These resource names end in the SERVER_EXTENTION and DMANAGER_EXTENTION values after a dot,
     * so those extensions and these names have to be changed together.
     */
    public static final String SERVER_CONFIG_RESOURCE_NAME = "ndconfig.server";
    public static final String DM_CONFIG_RESOURCE_NAME = "ndconfig.dmanager";
    /**
     * DEP_ENV_DOTNET_WEB_SERVICE and DEP_ENV_WEB_DIR share the value "webservice", and
     * DEP_SUB_ENV_MTS_DOT_NET equals DEP_ENV_DOTNET, so equals checks cannot distinguish those
     * pairs.
     */
    public static final String DEP_ENV_JAVA = "Java";
    public static final String DEP_ENV_DOTNET = ".NET";
    public static final String DEP_ENV_DOTNET_WEB_SERVICE = "webservice";
	public static final String DEP_ENV_CORBA = "CORBA";
	public static final String DEP_ENV_JNI = "JNI";
	public static final String DEP_ENV_RMI = "RMI";
	public static final String DEP_ENV_SERVLET = "Servlet";
	public static final String DEP_ENV_EJB_INLINE = "EJBinline";
	public static final String DEP_ENV_ASP = "ASP";
    public static final String DEP_ENV_MTS = "MTS";
	public static final String DEP_SUB_ENV_MTS_DOT_NET = ".NET";
	public static final String DEP_ENV_COM = "COM";
	/**
	 * Directory names are kept apart from the environment identifiers above: DEP_ENV_JAVA is
	 * "Java" but DEP_ENV_JAVA_DIR is "java", and on a case-sensitive file system these name
	 * different directories.
	 */
	public static final String DEP_ENV_JAVA_DIR = "java";
	public static final String DEP_ENV_CSHARP_DIR = "C#";
	public static final String DEP_ENV_JSHARP_DIR = "J#";
	public static final String DEP_ENV_VISUALBASIC_DIR = "VB";
	public static final String DEP_ENV_EJB_DIR = "ejb";
    public static final String DEP_ENV_MTS_DIR = "mts";
    public static final String DEP_ENV_MDB_DIR = "mdb";
	public static final String DEP_ENV_WEB_DIR = "webservice";
	public static final String DEP_ENV_RESTFUL_WEB_DIR = "restful_webservice";
	/**
	 * Network defaults are stored as strings, so a port has to be parsed before use as a number,
	 * for example Integer.parseInt(DEFAULT_RMI_PORT) gives 1099.
	 */
	public static final String DEFAULT_REMOTE_HOST = "localhost";
    public static final String DEFAULT_RMI_PROTOCOL = "rmi";
    public static final String DEFAULT_DOT_NET_PROTOCOL = "tcp";
    public static final String WEBLOGIC_T3_PROTOCOL = "t3";
    public static final String WEBLOGIC_T3_PORT = "7001";
	public static final String DEFAULT_RMI_PORT = "1099";
	/**
	 * DEFAULT_JBOSS_RMI_PORT and DEFAULT_OC4J_RMI_PORT hold the same value, 51099, as two
	 * independent fields; changing one leaves the other as it is.
	 */
	public static final String DEFAULT_JBOSS_RMI_PORT = "51099";
	public static final String DEFAULT_OC4J_RMI_PORT = "51099";
	/**
	 * DEFAULT_RMI_CONTEXT and DEFAULT_REMOTE_DEBUGGING_RMI_CONTEXT name the same class, the JDK's
	 * JNDI context factory for the RMI registry.
	 */
	public static final String DEFAULT_RMI_CONTEXT = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	public static final String DEFAULT_REMOTE_DEBUGGING_RMI_CONTEXT = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	public static final String WEBLOGIC_REMOTE_DEBUGGING_RMI_CONTEXT = "weblogic.jndi.WLInitialContextFactory";
	/**
	 * Class names held as strings give no compile-time link to those classes, so renaming or
	 * moving one is not caught by the compiler here; the string has to be edited to match, and a
	 * mismatch shows only when the name is resolved at run time.
	 */
	public static final String OBJECT_MAPPER_CLASS = "com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext";
	public static final String EVENT_POSTER_CLASS = "com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext";
	public static final String INVOKER_CLASS = "com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext";
	public static final String INVOKER_MAPPER_CLASS = "com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext";
	/**
	 * The server classes and the directory names just below share prefixes: STATELESS_ with
	 * STATELESS_, STATEFUL_ with STATEFUL_ ("asyncstateful"), and SYNCHRONOUS_STATEFUL_ with
	 * SYNCHRONOUS_STATEFUL_ ("syncstateful").
	 */
	public static final String STATELESS_CLASS = "com.quarilix.server.deploy.NdStatelessServer";
	public static final String STATEFUL_CLASS = "com.quarilix.server.deploy.NdAsynchronousStatefulServer";
	public static final String SYNCHRONOUS_STATEFUL_CLASS = "com.quarilix.server.deploy.NdSynchronousStatefulServer";
	public static final String STATELESS_DIR = "stateless";
	public static final String STATEFUL_DIR = "asyncstateful";
	public static final String SYNCHRONOUS_STATEFUL_DIR = "syncstateful";
	public static final String JAVA_DM_SERVER_MANAGER = "com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager";
	public static final String JAVA_PRIVATE_DM_SERVER_MANAGER = "com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager";
	public static final String RMI_DM_SERVER_MANAGER = "com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager";
	public static final String RMI_DM_SERVER_MANAGER_ADAPTER = "com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManagerAdapter";
	public static final String JAVA_DM_SERVICE_INFO = "com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServiceInfo";
	public static final String RMI_DM_SERVICE_INFO = "com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceInfo";
	public static final String REMOTE_DM_SERVICE_INFO = "com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfoImpl";
	public static final String GENERIC_REMOTE_DM_SERVER_MANAGER = "com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager";
	public static final String GENERIC_REMOTE_DM_SERVER_MANAGER_ADAPTER = "com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter";
	/**
	 * The THREADED_ and NONTHREADED_ constants form matching sets of multicasters, agent
	 * factories, resetters and reloaders; THREADED_SCRIPT_SERVICE_AGENT_FACTORY holds the same
	 * class name as SCRIPT_SERVICE_AGENT_FACTORY, while NONTHREADED_SCRIPT_SERVICE_AGENT_FACTORY
	 * names a different class.
	 */
	public static final String THREADED_ASYNC_MULTICASTER = "com.quarilix.system.NdAsyncExceptionMulticaster";
	public static final String THREADED_SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
	public static final String THREADED_RUNTIME_MULTICASTER = "com.quarilix.server.local.NdServiceExceptionMulticaster";
	public static final String THREADED_THREADGROUPS_MULTICASTER = "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster";
	public static final String THREADED_RESETTER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread";
	public static final String THREADED_RELOADER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread";
	public static final String NONTHREADED_ASYNC_MULTICASTER = "com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster";
	public static final String SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
	public static final String NONTHREADED_SCRIPT_SERVICE_AGENT_FACTORY = "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory";
	public static final String NONTHREADED_RUNTIME_MULTICASTER = "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster";
	public static final String NONTHREADED_THREADGROUPS_MULTICASTER = "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster";
	public static final String NONTHREADED_RESETTER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase";
	public static final String NONTHREADED_RELOADER_FACTORY = "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase";
	public static final String COM_VALUE_MAPPER_CLASS = "com.quarilix.engines.rules.com.NdRulesComValueMapper";
	public static final String JAVA_VALUE_MAPPER_CLASS = "com.quarilix.engines.rules.java.NdRulesJavaValueMapper";
	public static final String DOTNET_VALUE_MAPPER_CLASS = "com.quarilix.engines.rules.dotnet.NdRulesDotNETValueMapper";
	public static final String URL_PROJECT_LOADER_CLASS = "com.quarilix.server.rules.NdRulesProjectUrlLoader";
	public static final String MTS_THREADING_BOTH = "Both";
	public static final String MTS_THREADING_NEUTRAL = "Neutral";
    public static final String INN_FILE_REPOSITORY_CLASS = "com.quarilix.repository.file.NdFileRepository";
    public static final String INN_URL_REPOSITORY_CLASS = "com.quarilix.repository.url.NdUrlRepository";
    public static final String INN_LDAP_REPOSITORY_CLASS = "com.quarilix.repository.jndi.NdJndiLdapRepository";
    public static final String INN_JDBC_REPOSITORY_CLASS = "com.quarilix.repository.jdbc.NdJdbcRepository";
    public static final String DM_OUTPUT_STREAM_AUDIT_CLASS = "com.quarilix.server.deploy.manager.NdDeploymentManagerOutputStreamAudit";
    /**
     * INN_REPOSITORY_TYPE_TAG is a key name, and INN_JDBC_TYPE, INN_LDAP_TYPE and INN_FILE_TYPE
     * are plain uppercase or capitalized values, not class names like the INN_ repository classes
     * above.
     */
    public static final String INN_REPOSITORY_TYPE_TAG = "repositoryType";
    public static final String INN_JDBC_TYPE = "JDBC";
    public static final String INN_LDAP_TYPE = "LDAP";
    public static final String INN_FILE_TYPE = "File";
	/**
	 * Type spellings come in up to three forms: a lowercase name, a System.-qualified name and a
	 * capitalized _VB form; TYPE_DATETIME and TYPE_TIMESPAN have only the qualified form.
	 */
	public static final String TYPE_BOOL = "bool";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_BOOLEAN_NET = "System.Boolean";
	public static final String TYPE_BOOLEAN_VB = "Boolean";
	public static final String TYPE_DATETIME = "System.DateTime";
	public static final String TYPE_DECIMAL = "decimal";
	public static final String TYPE_DECIMAL_NET = "System.Decimal";
	public static final String TYPE_DECIMAL_VB = "Decimal";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_DOUBLE_NET = "System.Double";
	public static final String TYPE_DOUBLE_VB = "Double";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_LONG_NET = "System.Int64";
	public static final String TYPE_LONG_VB = "Long";
	public static final String TYPE_TIMESPAN = "System.TimeSpan";
	/**
	 * These are source-text literals rather than values: DEFAULT_VALUE_LONG is the string "0", and
	 * DEFAULT_VALUE_BOOLEAN_VB differs from DEFAULT_VALUE_BOOLEAN only in case.
	 */
	public static final String DEFAULT_VALUE_BOOLEAN = "false";
	public static final String DEFAULT_VALUE_BOOLEAN_VB = "False";
	/**
	 * These values start with a dot, so appended to a type name they form a member reference:
	 * TYPE_DATETIME + DEFAULT_VALUE_DATETIME gives "System.DateTime.MinValue", and
	 * TYPE_DECIMAL_NET + DEFAULT_VALUE_DECIMAL gives "System.Decimal.MinValue".
	 */
	public static final String DEFAULT_VALUE_DATETIME = ".MinValue";
	public static final String DEFAULT_VALUE_DECIMAL = ".MinValue";
	public static final String DEFAULT_VALUE_DOUBLE = "0.0";
	public static final String DEFAULT_VALUE_LONG = "0";
	public static final String DEFAULT_VALUE_TIMESPAN = ".MinValue";
	/**
	 * DEFAULT_VALUE_NULL and DEFAULT_VALUE_NULL_VB hold the word for null as text, "null" and
	 * "Nothing", not a Java null reference.
	 */
	public static final String DEFAULT_VALUE_NULL = "null";
	public static final String DEFAULT_VALUE_NULL_VB = "Nothing";
}
