/*
 * Turns a rules project into deployable archives. configure or configureWithLogging stores the
 * project, the definitions and the logging flags, and prepares the target directory.
 * generateDeployment then takes one of two paths, chosen by the deployment environment name. The
 * web-service path generates sources, builds a WEB-INF/META-INF tree under target/tmp, rewrites
 * the server config for logging, compiles the POJO classes, jars the tree and copies it into the
 * customer and DMP deployment directories, then records endpoint descriptors. The function path
 * generates artifact sources, compiles the server config into a _ser.server file, compiles the
 * rule service class, and jars WEB-INF/classes. Deployment-manager (.dmanager) configs are either
 * rewritten beside the classes or merged into a shared file under a write lock, and
 * removeDeployment reverses that merge.
 */
package com.quarilix.server.deploygen.builders;

import com.quarilix.codegen.CompilationResult;
import com.quarilix.codegen.JavaSourceCompiler;
import com.quarilix.codegen.NdCompiledClass;
import com.quarilix.codegen.NdDiagnosticListener;
import com.quarilix.codegen.NdJavaCompilationException;
import com.quarilix.codegen.NdStandardFileProvider;
import com.quarilix.codegen.RequiredClassProvider;
import com.quarilix.codegen.SourceUnit;
import com.quarilix.objects.base.NdDesignExternalClassProvider;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaClassProvider;
import com.quarilix.objects.java.NdIndexedCollection;
import com.quarilix.objects.java5.FileLockProvider;
import com.quarilix.objects.java6.JavaCompilerDefaults;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.RmaProjectImpl;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServiceAgentMonitorFactory;
import com.quarilix.server.config.NdServiceUserDefinedEventMonitorFactory;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.dmp.NdDMPRuleFiredListener;
import com.quarilix.server.deploy.dmp.NdDMPStatelessServer;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.NdDMPWebServiceProvider;
import com.quarilix.server.deploy.dmp.functions.NdDMPBusinessKnowledgeModelDeployment;
import com.quarilix.server.deploy.dmp.functions.NdDMPFunctionDeployInvokerMapperRulesServiceClientContext;
import com.quarilix.server.deploy.dmp.functions.NdDMPFunctionStatelessServer;
import com.quarilix.server.deploy.dmp.functions.NdDMPFunctionUserDefinedEventListener;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler;
import com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerException;
import com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerOptions;
import com.quarilix.server.deploy.webservice.rma.NdRmaDynamicWebProvider;
import com.quarilix.server.deploygen.NdDeploymentException;
import com.quarilix.server.deploygen.NdDeploymentSession;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.generation.NdDeploymentGenerationException;
import com.quarilix.server.deploygen.validation.NdDeploymentValidationException;
import com.quarilix.server.qdeployer.NdQDeployerFileInfo;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceTraceConfig;
import com.quarilix.server.rules.NdSerializedRulesJarFileLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectFileLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextClassLoader;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJavaExtensibleClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.progress.NdNullProgressMonitor;
import com.quarilix.util.progress.NdProgressMonitor;
import com.quarilix.web.NdHttpLoggingContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fico.dmp.component.descriptor.EndpointDescriptor;
import com.fico.dmp.component.descriptor.RESTEndpointDescriptor;
import com.fico.dmp.component.descriptor.WSEndpointDescriptor;
import com.fico.dmp.context.DMPContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/**
 * Each instance keeps one deployment's state in fields, so configure must run before any generate
 * method. Endpoint descriptors and entryPointConfigs stay on the instance after a run for callers
 * to read.
 */
public class NdRmaServiceDeploymentBuilder {

	/**
	 * Appended to the whitespace-stripped project guid to form the Swagger endpoint URL, e.g.
	 * "abc123/rest/openapi.json".
	 */
	public static final String OPENAPI_PATH = "/rest/openapi.json";
	private static String WEB_INF_DIR = "WEB-INF";
	private static String META_INF_DIR = "META-INF";
	/**
	 * Built with the platform separator, so it reads "WEB-INF/lib" on Unix and "WEB-INF\lib" on
	 * Windows; these relative paths are always resolved under target/tmp.
	 */
	private static String WEB_INF_LIB_DIR = WEB_INF_DIR + File.separator
			+ "lib";
	private static String WEB_INF_WSDL_DIR = WEB_INF_DIR + File.separator
			+ "wsdl";
	private static String WEB_INF_CLASSES_DIR = WEB_INF_DIR + File.separator
			+ "classes";
	private static String WEB_XML_FILE = "web.xml";
	private static String CONTEXT_XML_FILE = "context.xml";
	/**
	 * Only the resource names vary across the four sun-jaxws variants; whichever is chosen is
	 * always written into WEB-INF under the plain name SUN_JAXWS_FILE.
	 */
	private static String SUN_JAXWS_FILE = "sun-jaxws.xml";
	private static String SOAP12_SUN_JAXWS_FILE = "SOAP12_sun-jaxws.xml";
	private static String DMP_SUN_JAXWS_FILE = "DMP_sun-jaxws.xml";
	private static String DMP_SOAP12_SUN_JAXWS_FILE = "SOAP12_DMP_sun-jaxws.xml";
	
	/**
	 * Copied into WEB-INF/classes for POJO web-service deployments only.
	 */
	private static String POJO_OPENAPI_CONFIG_FILE = "RMA_POJO_webservice_openapi_config.json";
	private static String POJO_TOMCAT_PREFIX = "RMA_POJO_webservice_Tomcat";
	private static String TOMCAT_VENDOR = "Tomcat";
	private static String XSD_EXTENSION = ".xsd";
	/**
	 * Joins project guid and entry point id in endpoint ids; getIdPrefix splits at the first
	 * occurrence.
	 */
	private static char UNDERSCORE = '_';
	private NdPromRulesProject project;
	private NdRuleServiceDefinition ruleServiceDefinition;
	private NdDeploymentDefinition deploymentDefinition;
	private NdSystemDefinition systemDefinition;
	private boolean serviceLoggingEnabled;
	private boolean ruleLoggingEnabled;
	/**
	 * True unless the system property ND_DISABLE_RMA_DM_CACHE is set true; it controls cache-store
	 * entries in .dmanager configs and deletion of the project cache directory.
	 */
	private boolean dmCacheEnabled;
	private Properties runtimeProperties;
	/**
	 * Becomes the first server factory method argument when service logging rewrites the server
	 * config.
	 */
	private String deploymentArg;
	/**
	 * Code generation writes here; its "tmp" subdirectory holds the tree that gets archived.
	 */
	private String targetDirectory;
	/**
	 * Jar paths copied into WEB-INF/lib in insertion order; duplicates are kept.
	 */
	private final Vector extraJarPaths;
	/**
	 * Created by configureWithLogging and rooted either at tmp or at tmp/WEB-INF/classes, so every
	 * method that uses it needs configure to have run first.
	 */
	private DeployFileUtils fileWriter;
	/**
	 * Read only by the function path to set each entry point's deployment result type; null leaves
	 * the entry points unchanged.
	 */
	private String resultType;
	/**
	 * May be null; it only receives failures to release write locks.
	 */
	private NdHttpLoggingContext loggingContext;
	private final NdDiagnosticListener diagnosticListener;
	private final NdProgressMonitor progressMonitor;
	/**
	 * When null, copies run without per-file locking; the constructor supplies a provider itself
	 * in a DMP environment when the caller passes none.
	 */
	private final FileLockProvider fileLockProvider;

	/**
	 * Resolves "tmp" under targetDirectory, e.g. "/work/dep" gives "/work/dep/tmp";
	 * targetDirectory must already be set by configure.
	 */
	private String getTempDirectory() {
		return new File(targetDirectory, "tmp").getAbsolutePath();
	}

	/**
	 * No diagnostic listener, a progress monitor that ignores progress, and no lock provider
	 * unless the DMP environment check supplies one.
	 */
	public NdRmaServiceDeploymentBuilder() {
		this(null, new NdNullProgressMonitor(), null);
	}

	public NdRmaServiceDeploymentBuilder(NdDiagnosticListener diagnosticListener,
										 NdProgressMonitor progressMonitor, FileLockProvider fileLockProvider) {
		extraJarPaths = new Vector();
		this.diagnosticListener = diagnosticListener;
		this.progressMonitor = progressMonitor;
		// removeDeployment and registerDeploymentManagerConfig call getLock without a null check,
		// so the DMP environment gets a provider by default.
		if (NdDMPDeploymentUtil.isDMPEnv() && fileLockProvider == null) {
			this.fileLockProvider = new FileLockProvider();
		} else {
			this.fileLockProvider = fileLockProvider;
		}
	}

	/**
	 * Delegates with no result type and no logging context.
	 */
	public void configure(NdPromRulesProject project,
			NdRuleServiceDefinition ruleServiceDefinition,
			NdDeploymentDefinition deploymentDefinition,
			NdSystemDefinition systemDefinition,
			boolean serviceLoggingEnabled,
			boolean debugLoggingEnabled,
			boolean ruleLoggingEnabled,
			Properties runtimeProperties,
			String deploymentArg) {
		configureWithLogging(project,
							 ruleServiceDefinition, 
							 deploymentDefinition,
							 systemDefinition,
							 serviceLoggingEnabled,
							 debugLoggingEnabled,
							 ruleLoggingEnabled,
							 runtimeProperties,
							 deploymentArg,
							 null,
							 null);
	}
	/**
	 * Sets every field that the generate, assemble and compile methods read, so it must precede
	 * them.
	 */
	public void configureWithLogging(NdPromRulesProject project,
			NdRuleServiceDefinition ruleServiceDefinition,
			NdDeploymentDefinition deploymentDefinition,
			NdSystemDefinition systemDefinition,
			boolean serviceLoggingEnabled,
			boolean debugLoggingEnabled,
			boolean ruleLoggingEnabled,
			Properties runtimeProperties,
			String deploymentArg,
			String resultType,
			NdHttpLoggingContext loggingContext) {
		this.project = project;
		this.ruleServiceDefinition = ruleServiceDefinition;
		this.deploymentDefinition = deploymentDefinition;
		this.systemDefinition = systemDefinition;
		this.serviceLoggingEnabled = serviceLoggingEnabled;
		this.ruleLoggingEnabled = ruleLoggingEnabled;
		// Rule logging forces service logging because assembleDeploymentFiles installs the rule
		// listener only inside its service-logging branch.
		if (ruleLoggingEnabled) {
			this.serviceLoggingEnabled = true;
		}
		this.dmCacheEnabled = !NdSystemProperties.getBooleanSystemProperty("ND_DISABLE_RMA_DM_CACHE");
		this.deploymentArg = deploymentArg;
		this.runtimeProperties = runtimeProperties;
		this.resultType = resultType;
		this.loggingContext = loggingContext;

		// systemDefinition must be non-null; its target directory anchors every later path.
		targetDirectory = this.systemDefinition.getTargetDirectory();
		// Function deployments root the file writer at tmp/WEB-INF/classes; all other environments
		// root it at tmp.
		if (this.deploymentDefinition.getDeploymentEnvironmentEnum().getName() != "RMA_POJO_function") {
			fileWriter = new DeployFileUtils(getTempDirectory());
		} else {
			fileWriter = new DeployFileUtils(new File(getTempDirectory(), WEB_INF_CLASSES_DIR).getAbsolutePath());
		}
		// Later steps scan this directory for .wsdl, .xsd, .server and .dmanager files and keep
		// the last match of each, so it is prepared here before anything is generated into it.
		fileWriter.clearDirectory(new File(targetDirectory));
	}

	/**
	 * Skips any path that contains AdvRmaServer.jar anywhere as a substring; a null path fails on
	 * contains.
	 */
	public void addExtraJarPath(String extraJarPath) {
		if (extraJarPath.contains("AdvRmaServer.jar")) {
            return;
        }
		extraJarPaths.addElement(extraJarPath);

	}

	/**
	 * Builds a deployment session around the project, validates it, marks every generated file as
	 * selected and generates them into the target directory. Validation errors are wrapped in
	 * NdServerException, while generation errors propagate unchanged.
	 */
	void generateRmaDynamicWebDeployment() throws NdServerException,
			NdDeploymentGenerationException {

		NdClassLoadingContext classLoadingContext = project
				.getTemplateManager().getProviderContext()
				.getClassLoadingContext();

		NdDeploymentEnvironmentMgr deploymentEnvironmentMgr = new NdDeploymentEnvironmentMgr(
				classLoadingContext, true);
		String packageName = NdBeanInfo
				.getPackageName(NdRmaDynamicWebProvider.class);
		// An empty prefix keeps generated class names unprefixed; compilePojoWebServiceClasses
		// later looks files up by fixed names such as RmaDynamicRest.java.
		deploymentDefinition.getCodeGenerationOptions().setClassNamePrefix("");
		deploymentDefinition.getCodeGenerationOptions().setSourcePackageName(
				packageName);

		NdConfigDefaultsContextImpl defaultsContext = new NdConfigDefaultsContextImpl(
				deploymentEnvironmentMgr, ruleServiceDefinition,
				deploymentDefinition, systemDefinition);
		NdDeploymentSession deploymentSession = new NdDeploymentSession(
				deploymentEnvironmentMgr, defaultsContext);

		NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(
				project.getRomConnectionContext().getSchemaManager());
		deploymentSession.setContext(project, romSchemaSupport);

		try {
			deploymentSession.validate();
		} catch (NdDeploymentValidationException e1) {
			throw new NdServerException(e1);
		}

		// Marking every file as selected makes generateDeployment write all of them; each value
		// must be an NdQDeployerFileInfo or the cast fails.
		Object[] fileList = deploymentSession.getDeploymentFiles().values()
				.toArray();

		for (int i = 0; i < fileList.length; i++) {
			((NdQDeployerFileInfo) fileList[i]).setSelected(true);
		}

		deploymentSession.generateDeployment();
	}

	/**
	 * Same session flow as generateRmaDynamicWebDeployment, except that the class-name prefix is
	 * left as configured and sources go into the artifact package.
	 */
	void generateArtifactDeployment() throws NdServerException,
			NdDeploymentGenerationException {

		NdClassLoadingContext classLoadingContext = project
				.getTemplateManager().getProviderContext()
				.getClassLoadingContext();

		NdDeploymentEnvironmentMgr x = new NdDeploymentEnvironmentMgr(
				classLoadingContext, true);
		// For a deployment class in package a.b, the sources go to a.b.artifact.
		String packageName = NdBeanInfo.getPackageName(NdDMPBusinessKnowledgeModelDeployment.class) + ".artifact";
		deploymentDefinition.getCodeGenerationOptions().setSourcePackageName(
				packageName);

		NdConfigDefaultsContextImpl defaultsContext = new NdConfigDefaultsContextImpl(
				x, ruleServiceDefinition, deploymentDefinition,
				systemDefinition);
		NdDeploymentSession deploymentSession = new NdDeploymentSession(x, defaultsContext);

		NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(
				project.getRomConnectionContext().getSchemaManager());
		deploymentSession.setContext(project, romSchemaSupport);

		try {
			deploymentSession.validate();
		} catch (NdDeploymentValidationException e1) {
			throw new NdServerException(e1);
		}
		Object[] fileList = deploymentSession.getDeploymentFiles().values()
				.toArray();

		for (int i = 0; i < fileList.length; i++) {
			((NdQDeployerFileInfo) fileList[i]).setSelected(true);
		}

		deploymentSession.generateDeployment();
	}

	/**
	 * Does work only when the environment name check matches RMA_POJO_webservice. It compiles five
	 * generated sources against the BOM and REST support classes, then writes the .class files
	 * under tmp/WEB-INF/classes/<packagePath>, inside the tree that is later jarred.
	 */
	void compilePojoWebServiceClasses() throws NdServerException, IOException {

		if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() == "RMA_POJO_webservice") {

			JavaSourceCompiler compiler;
			try {
				compiler = JavaCompilerDefaults.createCompiler();
				// The target version comes from a constant in NdSystemProperties.
				compiler.setTargetVersion(NdSystemProperties.JAVA_VERSION_17);
			} catch (NdJavaCompilationException e) {
				throw new NdServerException(e);
			}
			// The same loader both resolves the required class files and serves as the
			// compile-time loader.
			NdClassLoadingContextClassLoader classLoader = NdClassLoadingContextClassLoader
					.createInstance(project.getTemplateManager()
							.getProviderContext().getClassLoadingContext());

			// Collect the names of all external BOM classes needed to compile
			// the proxy
			NdHashMap listOfRequiredClasses = new NdHashMap();
			NdExternalClassProvider[] providerList = project.getBomSupport()
					.getClassProviderProvider().getClassProviders();
			for (int i = 0; i < providerList.length; i++) {
				// Only Java class providers contribute names, and each one is read through the
				// NdDesignExternalClassProvider view.
				if (providerList[i] instanceof NdExternalJavaClassProvider) {
					Enumeration requiredClasses = ((NdDesignExternalClassProvider) providerList[i])
							.getExternalClasses();
					while (requiredClasses.hasMoreElements()) {
						NdExternalJavaClass temp = ((NdExternalJavaClass) requiredClasses
								.nextElement());
						String className = temp.getJavaClass().getName();
						// Name-to-name entries in a map collapse duplicate class names.
						listOfRequiredClasses.put(className, className);
					}
				}
			}

			// Add the generic classes needed for Swagger Rest support
			String[] swaggerClasses = new String[] {
				"com.quarilix.server.deploy.webservice.NdPojoWebServiceDeploymentBase",
				"com.quarilix.server.base.NdServerRuntimeException"	,
				"com.quarilix.server.base.NdServerException",
				"javax.jws.WebMethod",
				"javax.jws.WebService",
				"javax.jws.soap.SOAPBinding",
				"javax.annotation.PostConstruct",
				"javax.annotation.PreDestroy",
				"javax.xml.ws.ServiceMode",
				"javax.servlet.http.HttpServletRequest",
				"javax.servlet.http.HttpServletResponse",
				"javax.ws.rs.Consumes",
				"javax.ws.rs.POST",
				"javax.ws.rs.Path",
				"javax.ws.rs.Produces",
				"javax.ws.rs.core.Context",
				"javax.ws.rs.core.MediaType",
				"javax.ws.rs.core.UriInfo",
				"java.text.SimpleDateFormat",
                "java.text.ParsePosition",
                "java.text.FieldPosition",
				"java.text.DateFormat",
				"java.util.Map",
				"java.util.HashMap",
				"java.util.Set",
				"java.util.HashSet",
				"java.util.TimeZone",
				"java.util.Date",
				"javax.ws.rs.ApplicationPath",
				"javax.ws.rs.core.Application",
				"io.swagger.v3.oas.annotations.Operation",
				"io.swagger.v3.oas.annotations.media.Content",
				"io.swagger.v3.oas.annotations.Parameter",
				"io.swagger.v3.oas.annotations.media.Schema",
				"io.swagger.v3.oas.annotations.responses.ApiResponse",
				"io.swagger.v3.oas.annotations.responses.ApiResponses",
				"javax.validation.constraints.NotNull",
				"com.quarilix.util.NdRestUtil",
				"com.quarilix.util.APIError",
				"javax.ws.rs.core.Response",
				"javax.ws.rs.core.Response.Status",
				"javax.ws.rs.HttpMethod",
				"javax.ws.rs.PathParam",
				"javax.ws.rs.QueryParam",
				"javax.ws.rs.core.MediaType",
				"com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider",
				"org.glassfish.jersey.jackson.JacksonFeature",
				"com.fasterxml.jackson.annotation.JsonInclude.Include",
				"com.fasterxml.jackson.databind.SerializationFeature",
				"com.fasterxml.jackson.databind.DeserializationFeature",
				"com.fasterxml.jackson.databind.util.ISO8601DateFormat",
				"com.fasterxml.jackson.databind.MapperFeature",
				"com.fasterxml.jackson.databind.ObjectMapper"		,
				"com.fasterxml.jackson.databind.AnnotationIntrospector",
				"com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair",
				"com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector",
				"com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector",
				"com.fasterxml.jackson.databind.MapperFeature",
				"java.time.ZonedDateTime",
				"com.fasterxml.jackson.datatype.jsr310.JavaTimeModule",
				"com.fasterxml.jackson.datatype.jsr310.deser.JSR310DeserializerBase",
				"com.fasterxml.jackson.datatype.jsr310.deser.InstantDeserializer",
				"com.fasterxml.jackson.datatype.jsr310.ser.JSR310FormattedSerializerBase",
				"com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer",
				"com.fasterxml.jackson.datatype.jsr310.ser.InstantSerializerBase",
				"com.fasterxml.jackson.datatype.jsr310.ser.JSR310SerializerBase",
				"com.fasterxml.jackson.databind.ser.std.StdSerializer",
				"com.fasterxml.jackson.databind.JsonSerializer",
				"java.time.format.DateTimeFormatter"
			};

			// A mutable list is needed because the DMP environment adds its own POJO base class to
			// the fixed names.
			ArrayList swaggerClassList = new ArrayList(Arrays.asList(swaggerClasses));
			if(NdDMPDeploymentUtil.isDMPEnv() ) {
					swaggerClassList.add("com.quarilix.server.deploy.dmp.webservice.NdDMPPojoWebServiceDeploymentBase");
			}
			// Add these to the list of required classes
			for (int i = 0; i < swaggerClassList.size(); i++) {
				listOfRequiredClasses.put(swaggerClassList.get(i),swaggerClassList.get(i));
			}	

			// The array is sized after de-duplication, so names that appear twice in
			// swaggerClasses, such as javax.ws.rs.core.MediaType, fill one slot each.
			String[] sourceClassNames = new String[listOfRequiredClasses.size()];

			int numClassNames = 0;
			Enumeration keys = listOfRequiredClasses.keys();
			while (keys.hasMoreElements()) {
				sourceClassNames[numClassNames++] = (String) keys.nextElement();
			}

			// The provider turns the collected names into class files that the compiler uses as
			// dependencies.
			RequiredClassProvider provider = new RequiredClassProvider(classLoader);
			provider.setClassNames(sourceClassNames);
			compiler.setClassFiles(provider.getClassFiles());

			compiler.setDebug(false);

			String packagePath = deploymentDefinition
					.getCodeGenerationOptions().getPackagePath();
			File targetDir = new File(targetDirectory);
			File sourceDir = new File(targetDir, packagePath);

			
			// Rename DMP variants of the POJO java files to the plain names
			String ruleServiceName = ruleServiceDefinition.getRuleServiceName(); 
			// In a DMP environment, generated _DMP sources are renamed onto the plain names, e.g.
			// "Pricing_DMP.java" becomes "Pricing.java", so the fixed source units below compile
			// the DMP variants. Files.move without options fails if the plain file already exists,
			// and listFiles returns null if sourceDir is absent.
			if(NdDMPDeploymentUtil.isDMPEnv()) {
				for (File f : sourceDir.listFiles()) {
					if (f.getName().equals(ruleServiceName + "_DMP" + ".java")) {
						Files.move(f.toPath(), new File(sourceDir, ruleServiceName + ".java").toPath());
					}else if (f.getName().equals("RmaDynamicRest_DMP.java")) {
						Files.move(f.toPath(), new File(sourceDir, "RmaDynamicRest.java").toPath());
					}
				}
				
			}

			// Source files of the rule service and the POJO REST support classes
			SourceUnit sourceUnits[]  = new SourceUnit[5];


			// All five units share one source package, and each file must exist in sourceDir for
			// the compile to succeed.
			sourceUnits[0] = new SourceUnit(ruleServiceName,
					deploymentDefinition.getCodeGenerationOptions().getSourcePackageName(),
					new File(sourceDir, ruleServiceName	+ ".java"));

			sourceUnits[1] = new SourceUnit("RmaDynamicRest",
					deploymentDefinition.getCodeGenerationOptions().getSourcePackageName(),
					new File(sourceDir, "RmaDynamicRest.java"));

			sourceUnits[2] = new SourceUnit("RmaDynamicRestApp",
					deploymentDefinition.getCodeGenerationOptions().getSourcePackageName(),
					new File(sourceDir, "RmaDynamicRestApp.java"));

			sourceUnits[3] = new SourceUnit("RmaDynamicRequestInput",
					deploymentDefinition.getCodeGenerationOptions().getSourcePackageName(),
					new File(sourceDir, "RmaDynamicRequestInput.java"));
	
			sourceUnits[4] = new SourceUnit("RmaDynamicRestProvider",
					deploymentDefinition.getCodeGenerationOptions().getSourcePackageName(),
					new File(sourceDir, "RmaDynamicRestProvider.java"));

			CompilationResult results = null;
			try {
				results = compiler.compile(classLoader, sourceUnits);

				// The output root is tmp/WEB-INF/classes/<packagePath>, inside the tree that is
				// later jarred.
				File targetDirRoot = new File(targetDir, "tmp");

				File targetDirFile = new File(targetDirRoot, WEB_INF_CLASSES_DIR
						+ File.separator + packagePath);

				NdCompiledClass[] compiledClasses = results.getCompiledClasses();
				// Each compiled class is saved as its class name plus ".class" under the package
				// directory.
				for (int i = 0; i < compiledClasses.length; i++) {
					NdIOUtil
							.saveFile(new File(targetDirFile,
									compiledClasses[i].getClassName()
											+ ".class").getCanonicalPath(),
									compiledClasses[i].getClassBytes());
				}
			} catch (NdJavaCompilationException e) {
				// Compiler errors become NdServerException, while IOException from saving
				// propagates.
				throw new NdServerException(e);
			}
		}
	}

	/**
	 * Function-path counterpart of compilePojoWebServiceClasses. It compiles only
	 * <ruleServiceName>.java against the BOM classes plus the business-knowledge-model deployment
	 * class.
	 */
	void compileRuleServiceClass() throws NdServerException, IOException {

		JavaSourceCompiler compiler;
		try {
			compiler = JavaCompilerDefaults.createCompiler();
			compiler.setTargetVersion(NdSystemProperties.JAVA_VERSION_17);
		} catch (NdJavaCompilationException e) {
			throw new NdServerException(e);
		}
		NdClassLoadingContextClassLoader classLoader = NdClassLoadingContextClassLoader
				.createInstance(project.getTemplateManager()
						.getProviderContext().getClassLoadingContext());

		// Collect the names of all external BOM classes needed to compile
		// the proxy
		NdHashMap listOfRequiredClasses = new NdHashMap();
		NdExternalClassProvider[] providerList = project.getBomSupport()
				.getClassProviderProvider().getClassProviders();
		for (int i = 0; i < providerList.length; i++) {
			if (providerList[i] instanceof NdExternalJavaClassProvider) {
				Enumeration requiredClasses = ((NdDesignExternalClassProvider) providerList[i])
						.getExternalClasses();
				while (requiredClasses.hasMoreElements()) {
					NdExternalJavaClass temp = ((NdExternalJavaClass) requiredClasses
							.nextElement());
					String className = temp.getJavaClass().getName();
					listOfRequiredClasses.put(className, className);
				}
			}
		}


		// For DM:
		String[] dmClasses = new String[] {
			"com.quarilix.server.deploy.dmp.functions.NdDMPBusinessKnowledgeModelDeployment"
		};
		for (int i = 0; i < dmClasses.length; i++) {
			listOfRequiredClasses.put(dmClasses[i],dmClasses[i]);
		}	

		String[] sourceClassNames = new String[listOfRequiredClasses.size()];

		int numClassNames = 0;
		Enumeration keys = listOfRequiredClasses.keys();
		while (keys.hasMoreElements()) {
			sourceClassNames[numClassNames++] = (String) keys.nextElement();
		}

		RequiredClassProvider provider = new RequiredClassProvider(classLoader);
		provider.setClassNames(sourceClassNames);
		compiler.setClassFiles(provider.getClassFiles());

		compiler.setDebug(false);

		String packagePath = deploymentDefinition.getCodeGenerationOptions()
				.getPackagePath();
		File targetDir = new File(targetDirectory);
		File sourceDir = new File(targetDir, packagePath);

		String ruleServiceName = ruleServiceDefinition.getRuleServiceName();

		SourceUnit sourceUnits[] = new SourceUnit[1];

		sourceUnits[0] = new SourceUnit(ruleServiceName,
				deploymentDefinition.getCodeGenerationOptions()
						.getSourcePackageName(), new File(sourceDir,
						ruleServiceName
								+ ".java"));

		CompilationResult results = null;
		try {
			results = compiler.compile(classLoader, sourceUnits);

			// Classes land in tmp/WEB-INF/classes/<packagePath>, which is inside the jar root used
			// by generateFunctionDeployment.
			File targetDirRoot = new File(targetDir, "tmp");

			File targetDirFile = new File(targetDirRoot, WEB_INF_CLASSES_DIR
					+ File.separator + packagePath);

			NdCompiledClass[] compiledClasses = results.getCompiledClasses();
			for (int i = 0; i < compiledClasses.length; i++) {
				NdIOUtil
						.saveFile(new File(targetDirFile,
								compiledClasses[i].getClassName()
										+ ".class").getCanonicalPath(),
								compiledClasses[i].getClassBytes());
			}
		} catch (NdJavaCompilationException e) {
			throw new NdServerException(e);
		}
	}

	/**
	 * Builds the web-service tree under target/tmp from the files already generated in the target
	 * directory. It adds vendor descriptors, extra jars, WSDL/XSD files and runtime.properties,
	 * rewrites the server config when service logging is on, and then handles the .dmanager file.
	 * It needs generateRmaDynamicWebDeployment to have run first.
	 */
	void assembleDeploymentFiles() throws IOException, NdServerException {

		File targetDir = new File(targetDirectory);
		String dmanagerPath = null;

		String swaggerbasePathKey = "_DM_SWAGGER_BASEPATH_KEY";
		String swaggertitleKey = "_DM_SWAGGER_TITLE_KEY";

		// Get file info generated by Advisor

		String wsdl = null;
		Vector xsd = new Vector();
		String server = null;

		File targetDirFiles[] = targetDir.listFiles();
		List<File> xsdTargetFiles = new ArrayList<File>();

		// Every .xsd is collected, but for .wsdl, .server and .dmanager a later match overwrites
		// an earlier one, and listFiles guarantees no order.
		for (int i = 0; i < targetDirFiles.length; i++) {
			if (targetDirFiles[i].getName().endsWith(".wsdl")) {
				wsdl = targetDirFiles[i].getCanonicalPath();
			} else if (targetDirFiles[i].getName().endsWith(XSD_EXTENSION)) {
				xsd.addElement(targetDirFiles[i].getCanonicalPath());
			} else if (targetDirFiles[i].getName().endsWith(".server")) {
				server = targetDirFiles[i].getCanonicalPath();
			} else if (targetDirFiles[i].getName().endsWith(".dmanager")) {
				dmanagerPath = targetDirFiles[i].getCanonicalPath();
			}
		}

		File rawTargetDir = new File(targetDir, "tmp");
		fileWriter.clearDirectory(rawTargetDir);

		String vendor = systemDefinition.getVendor();

		// Make the WEB-INF reference Directory
		File webInfDir = new File(rawTargetDir, WEB_INF_DIR);
		fileWriter.clearDirectory(webInfDir);
		// Tomcat-named vendors and the DMP environment get sun-jaxws.xml, context.xml and a
		// web.xml. A null vendor always throws, even in DMP, because the first test needs a
		// non-null vendor. Any other vendor gets only <vendor>_web.xml.
		if (vendor != null
				&& (vendor.startsWith(TOMCAT_VENDOR)
						|| NdDMPDeploymentUtil.isDMPEnv())) {

			// Make the META-INF reference Directory
			File metaInfDir = new File(rawTargetDir, META_INF_DIR);
			fileWriter.clearDirectory(metaInfDir);

			// If being deployed using local SOAP 1.1 binding use sun-jaxws.xml
			// for Tomcat
			// If being deployed using local SOAP 1.2 binding use
			// SOAP12_sun-jaxws.xml
			// for Tomcat

			String deploymentEnvironment = deploymentDefinition.getDeploymentEnvironment();

			// Resource names follow <environment>_Tomcat_<variant>, e.g.
			// "RMA_webservice_Tomcat_SOAP12_DMP_sun-jaxws.xml". SOAP 1.2 variants are chosen only
			// when RMA_SOAP_BINDING_TYPE equals the SOAP 1.2 WSDL binding namespace; an unset or
			// different value selects SOAP 1.1.
			String SUN_JAXWS = NdSystemProperties
					.getSystemProperty("RMA_SOAP_BINDING_TYPE");
			// DMP-specific descriptors are used only for RMA_webservice in a DMP environment;
			// every other combination uses the plain variants.
			if (NdDMPDeploymentUtil.isDMPEnv() && deploymentEnvironment.equals("RMA_webservice")) {
				if (SUN_JAXWS != null
						&& SUN_JAXWS.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
					fileWriter.copyResource(this.getClass(),
							deploymentEnvironment + "_" + TOMCAT_VENDOR + "_"
									+ DMP_SOAP12_SUN_JAXWS_FILE, new File(
									webInfDir, SUN_JAXWS_FILE));
				} else {
					fileWriter.copyResource(this.getClass(),
							deploymentEnvironment + "_" + TOMCAT_VENDOR + "_"
									+ DMP_SUN_JAXWS_FILE, new File(
									webInfDir, SUN_JAXWS_FILE));
				}
			} else if (SUN_JAXWS != null
					&& SUN_JAXWS.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
				fileWriter.copyResource(this.getClass(),
						deploymentEnvironment + "_" + TOMCAT_VENDOR + "_"
								+ SOAP12_SUN_JAXWS_FILE, new File(webInfDir,
								SUN_JAXWS_FILE));
			} else {
				fileWriter.copyResource(this.getClass(),
						deploymentEnvironment + "_" + TOMCAT_VENDOR + "_"
								+ SUN_JAXWS_FILE, new File(webInfDir,
								SUN_JAXWS_FILE));
			}

			// Get and write to the project's META-INF directory the
			// context.xml file that corresponds to this Server
			fileWriter.copyResource(this.getClass(), TOMCAT_VENDOR + "_"
					+ CONTEXT_XML_FILE, new File(metaInfDir, CONTEXT_XML_FILE));
				
			// POJO web services get the POJO web.xml, with the Swagger base-path and title
			// placeholders filled from runtimeProperties, which must therefore be non-null here.
			// They also get the OpenAPI config in WEB-INF/classes.
			if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() == "RMA_POJO_webservice") {
				File webXmlFile = new File(webInfDir, WEB_XML_FILE);
				String webXmlPath = webXmlFile.getPath();

				fileWriter.copyResource(this.getClass(), POJO_TOMCAT_PREFIX
						+ "_" + WEB_XML_FILE, webXmlFile);
				
				HashMap<String, String> mappings = new HashMap<String, String>();
				mappings.put(swaggerbasePathKey,
						runtimeProperties.getProperty(swaggerbasePathKey));
				mappings.put(swaggertitleKey,
						runtimeProperties.getProperty(swaggertitleKey));
				
				fileWriter.replaceInFile(webXmlPath, mappings);

				File classesFile = new File(rawTargetDir, WEB_INF_CLASSES_DIR);
				fileWriter.clearDirectory(classesFile);
				File openApiConfigFile = new File(classesFile,
						POJO_OPENAPI_CONFIG_FILE);
				fileWriter.copyResource(this.getClass(),
						POJO_OPENAPI_CONFIG_FILE, openApiConfigFile);
			} else {
				fileWriter.copyResource(this.getClass(), TOMCAT_VENDOR + "_"
						+ WEB_XML_FILE, new File(webInfDir, WEB_XML_FILE));
			}
		} else if (vendor == null) {
			// A system definition without a vendor cannot choose any web.xml resource.
			throw new NdServerException(NdStrings
					.lookup("VendorIsMissingInRuleDeploymentSystemDefinition"));
		} else {
			fileWriter.copyResource(this.getClass(), vendor + "_"
					+ WEB_XML_FILE, new File(webInfDir, WEB_XML_FILE));
		}


		// Strips the last path segment from the code-source URL of the library holding
		// NdBaseObject, e.g. "file:/opt/app/lib/core.jar" gives "file:/opt/app/lib". copyFileOrUrl
		// receives this as the base for each extra jar path.
		String codeBasePathUrl = NdBaseObject.class.getProtectionDomain()
				.getCodeSource().getLocation().toString();
		String codeSourcePath = codeBasePathUrl.substring(0, codeBasePathUrl
				.lastIndexOf("/"));

		// Add the extra jars to WEB-INF/lib
		File libFile = new File(rawTargetDir, WEB_INF_LIB_DIR);
		fileWriter.clearDirectory(libFile);
		// A jar that fails to copy is skipped, so the archive may lack it; the stack trace is
		// printed only in debug mode, and never for opsjdev.jar.
		for (int i = 0; i < extraJarPaths.size(); i++) {
			String extraJarPath = (String) extraJarPaths.elementAt(i);
			String jarFileName = getFileName(extraJarPath);
			File destPlace = new File(libFile, jarFileName);
			try {
				fileWriter.copyFileOrUrl(codeSourcePath, extraJarPath,
						destPlace);
			} catch (Exception ex) {
				if (NdSystemProperties.isDebugModeEnabled()) {
					if(!"opsjdev.jar".equals(jarFileName.toLowerCase()))
					{
					ex.printStackTrace();
					}
				}
			}
		}

		// Add the xsd and wsdl files to WEB-INF/wsdl
		if (wsdl != null) {
			// The WSDL is added after the schemas so that it also lands in WEB-INF/wsdl beside the
			// XSDs it imports.
			xsd.addElement(wsdl);
		}
		if (xsd.size() != 0) {
			File wsdlFile = new File(rawTargetDir, WEB_INF_WSDL_DIR);
			fileWriter.clearDirectory(wsdlFile);
			for (int i = 0; i < xsd.size(); i++) {
				String xsdPath = (String) xsd.elementAt(i);
				fileWriter.copyFile(xsdPath, new File(wsdlFile,
						getFileName(xsdPath)));
			}
		}
		// The endpoint answers ?wsdl with the deployment's WSDL, which sun-jaxws.xml names
		if (wsdl != null && (vendor.startsWith(TOMCAT_VENDOR)
				|| NdDMPDeploymentUtil.isDMPEnv())) {
			nameWsdlInSunJaxws(new File(webInfDir, SUN_JAXWS_FILE), wsdl);
		}

		// Add the runtime.properties
		String codeSourcePackagePath = deploymentDefinition
				.getCodeGenerationOptions().getPackagePath();
		// runtime.properties goes at the WEB-INF/classes root, while server and dmanager configs
		// go under the package path.
		File classesFile = new File(rawTargetDir, WEB_INF_CLASSES_DIR);
		File classesCodeSourceFile = new File(classesFile, codeSourcePackagePath);
		fileWriter.clearDirectory(classesCodeSourceFile);
		if (runtimeProperties != null) {
			fileWriter.storeProperties(runtimeProperties, new File(classesFile, "runtime.properties"));
		}

		if (server != null) {

			new File(server).getName();
			File fileCopy = new File(classesCodeSourceFile, "ndconfig.server");
			// Without service logging, the generated .server file is copied unchanged as
			// ndconfig.server.
			if (!serviceLoggingEnabled) {
				if (NdDMPUtil.isDebugDmp()) {
					System.out
							.println("Generating deployment with ADM service invocation and payload logging disabled.");
				}
				fileWriter.copyFile(server, fileCopy);
			} else {
				// With service logging the config takes two passes. The first sets the server
				// class, its arguments and optional rule tracing, and is saved as ndconfig.server.
				// The second reloads that file, swaps in a serialized project loader reading from
				// the project cache, and is saved under NdDMPUtil.serverConfigFileNameTag.
				NdClassLoadingContext classLoadingContext = project.getTemplateManager().getProviderContext().getClassLoadingContext();

				String tempServerFile = server;
				NdServerConfigLoader configLoader = NdServerConfigLoader.getDefaultServerConfigLoader(classLoadingContext);
				NdServerConfig config;
				try {
					config = configLoader.load(tempServerFile);
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}

				// POJO deployments run through NdDMPStatelessServer; every other environment uses
				// NdDMPWebServiceProvider.
				if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() == "RMA_POJO_webservice") {
					config.getServerFactory().setJavaName(NdDMPStatelessServer.class.getName());
					if (NdDMPUtil.isDebugDmp()) {
						System.out.println("Generating POJO deployment with ADM service invocation logging enabled.");
					}
				} else {

					config.getServerFactory().setJavaName(NdDMPWebServiceProvider.class.getName());
					if (NdDMPUtil.isDebugDmp()) {
						System.out
								.println("Generating XML deployment with ADM service invocation logging enabled.");
					}
				}

				// The first service config is taken to be the rules service; the server factory
				// receives [deploymentArg, "true"] as its method arguments.
				NdRulesServiceConfig rsConfig = (NdRulesServiceConfig) config.getServiceConfig()[0];
				config.getServerFactory()
						.setJavaMethodArg(new Object[] { deploymentArg, "true" });

				// The rule-fired listener is registered as the single agent monitor, and trace is
				// enabled for rule event sources and compiled rules.
				if (ruleLoggingEnabled) {
					// Populate the NdServiceAgentMonitorFactory with the
					// class that will perform the rule logging.
					String dmpRuleFiredListener = NdDMPRuleFiredListener.class.getName();

					NdServiceAgentMonitorFactory ndServiceAgentMonitorFactoryObj = new NdServiceAgentMonitorFactory(
							dmpRuleFiredListener);
					NdServiceAgentMonitorFactory[] sAMF = new NdServiceAgentMonitorFactory[1];
					sAMF[0] = ndServiceAgentMonitorFactoryObj;
					rsConfig.setServiceAgentMonitorFactory(sAMF);

					// Enable the following set of rule Trace configuration
					// setting for ADM rule logging.
					NdRulesServiceTraceConfig tc = new NdRulesServiceTraceConfig();
					tc.setRuleEventsSourceEnabled(true);
					tc.setCompiledTraceEnabled(true);
					rsConfig.setRulesServiceTraceConfig(tc);
					if (NdDMPUtil.isDebugDmp()) {
						System.out
								.println("Generating deployment with ADM rule logging enabled.");
					}
				} else {
					if (NdDMPUtil.isDebugDmp()) {
						System.out
								.println("Generating deployment with ADM rule logging disabled.");
					}
				}

				NdServerConfigWriter configWriter = NdServerConfigWriter
						.getDefaultServerConfigWriter();
				try {
					configWriter.save(fileCopy.getPath(), config);
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}

				try {
					// Reloading the just-written file gives fresh config objects, which the next
					// step reads as NdDeployRulesServiceConfig.
					config = configLoader.load(fileCopy.getPath());
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}

				NdDeployRulesServiceConfig drsConfig = (NdDeployRulesServiceConfig) config
						.getServiceConfig()[0];

				// The deployment-manager server manager factory is cleared from this copy.
				config.setDeploymentManagerServerManagerFactory(null);

				NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory = drsConfig
						.getRulesServiceAgentFactoryFactory();
				// The loader is keyed by the project guid, reads the cache file NdDMPUtil derives
				// from that guid, and names RmaDynamicWebServerManager. Nulling the innovator and
				// plain loaders leaves the serialized loader as the only project source.
				NdSerializedRulesProjectLoaderFactory srplFactory = new NdSerializedRulesProjectLoaderFactory();

				srplFactory.setJavaName(NdSerializedRulesProjectFileLoader.class.getName());
				String projectId;
				try {
					projectId = NdRepositorySupport.getAttributeValue(
							project.getWorkspaceEntry(),
							"guid");
					srplFactory.setId(projectId);
					String projectPath = NdDMPUtil.getProjectCacheFilePath(projectId);
					srplFactory.setProject(projectPath);
				} catch (NdRepositoryException e) {
					// Repository failures while reading the guid are rethrown unchecked.
					throw new NdWrappedRuntimeException(e);
				}

				srplFactory.setServerManagerName("RmaDynamicWebServerManager");
				
				rulesServiceAgentFactoryFactory
						.setSerializedRulesProjectLoaderFactory(srplFactory);
				rulesServiceAgentFactoryFactory
						.setRulesProjectInnovatorLoaderFactory(null);
				rulesServiceAgentFactoryFactory
						.setRulesProjectLoaderFactory(null);

				// The final config goes to NdDMPUtil.serverConfigFileNameTag in the same package
				// directory, and generateWebServiceDeployment later copies a file of that name
				// into the project cache.
				File fileActualCopy = new File(classesCodeSourceFile, NdDMPUtil.serverConfigFileNameTag);

				try {
					configWriter.save(fileActualCopy.getPath(), config);
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}
			}
		}

		// In a DMP environment the project is merged into the shared .dmanager file; otherwise a
		// rewritten copy is placed beside the classes.
		if (dmanagerPath != null) {
			if (NdDMPDeploymentUtil.isDMPEnv()) {
				registerDeploymentManagerConfig(dmanagerPath);
			} else {
				updateDeploymentManagerConfig(classesCodeSourceFile,
						dmanagerPath);
			}
		}
	}

	/**
	 * Fills the wsdl, service and port placeholders of a sun-jaxws.xml endpoint with the WSDL's
	 * file name, its first service and that service's first port, e.g. "PricingService.wsdl",
	 * "{ns}PricingServiceService" and "{ns}PricingServicePort".
	 */
	private void nameWsdlInSunJaxws(File sunJaxwsFile, String wsdl) throws IOException {
		Definition definition;
		try {
			// With the WSDL reader's verbose feature off, readWSDL does not print progress
			// messages.
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			definition = reader.readWSDL(wsdl);
		} catch (WSDLException e) {
			throw new NdWrappedIOException(e);
		}
		// The first service and port come from map iteration; a WSDL with no service or port
		// throws NoSuchElementException.
		Service service = (Service) definition.getServices().values().iterator().next();
		Port port = (Port) service.getPorts().values().iterator().next();
		HashMap<String, String> mappings = new HashMap<String, String>();
		mappings.put("_DM_WSDL_KEY", getFileName(wsdl));
		mappings.put("_DM_SERVICE_KEY", service.getQName().toString());
		// Port names are plain local names, so the port QName borrows the service's namespace.
		mappings.put("_DM_PORT_KEY", new QName(service.getQName().getNamespaceURI(), port.getName()).toString());
		fileWriter.replaceInFile(sunJaxwsFile.getPath(), mappings);
	}

	/**
	 * This fixed class name is written into innovator loader factories by the function path and by
	 * both .dmanager methods.
	 */
	private String getInnovatorLoaderClassName() {
		return "com.quarilix.rmaserver.server.java.dmp.NdDMLcmRulesProjectPromInnovatorLoader";
	}

	/**
	 * Builds the function tree under tmp, copying extra jars, runtime.properties and the server
	 * config into WEB-INF/classes/<packagePath>. The config's client context, entry-point result
	 * types and innovator loader are rewritten, and NdAdvisorProjectCompiler compiles it into
	 * <name>_ser.server. That output is then patched for a stateless function server, a jar-file
	 * project loader and DMP event logging. Only the last .server file found is used, and with
	 * none the method only lays out directories.
	 */
	void assembleFunctionDeployment() throws IOException {

		File targetDir = new File(targetDirectory);
		String server = null;

		// Get file info generated by Advisor

		File targetDirFiles[] = targetDir.listFiles();

		for (int i = 0; i < targetDirFiles.length; i++) {
			if (targetDirFiles[i].getName().endsWith(".server")) {
				server = targetDirFiles[i].getCanonicalPath();
			}
		}

		File rawTargetDir = new File(targetDir, "tmp");
		fileWriter.clearDirectory(rawTargetDir);

		systemDefinition.getVendor();

		// Make the WEB-INF reference Directory
		File webInfDir = new File(rawTargetDir, WEB_INF_DIR);
		fileWriter.clearDirectory(webInfDir);

		String codeBasePathUrl = NdBaseObject.class.getProtectionDomain()
				.getCodeSource().getLocation().toString();
		String codeSourcePath = codeBasePathUrl.substring(0, codeBasePathUrl
				.lastIndexOf("/"));

		// Add the relevant jar files to the WEB-INF/lib File
		File libFile = new File(rawTargetDir, WEB_INF_LIB_DIR);
		fileWriter.clearDirectory(libFile);
		for (int i = 0; i < extraJarPaths.size(); i++) {
			String extraJarPath = (String) extraJarPaths.elementAt(i);
			String jarFileName = getFileName(extraJarPath);
			File destPlace = new File(libFile, jarFileName);
			try {
				fileWriter.copyFileOrUrl(codeSourcePath, extraJarPath,
						destPlace);
			} catch (Exception ex) {
				if (NdSystemProperties.isDebugModeEnabled()) {
					if(!"opsjdev.jar".equals(jarFileName.toLowerCase()))
					{
					ex.printStackTrace();
					}
				}
			}
		}

		String codeSourcePackagePath = deploymentDefinition
				.getCodeGenerationOptions().getPackagePath();
		File classesFile = new File(rawTargetDir, WEB_INF_CLASSES_DIR);
		fileWriter.clearDirectory(classesFile);
		if (runtimeProperties != null) {
			fileWriter.storeProperties(runtimeProperties, new File(classesFile,
					"runtime.properties"));
		}
		File classesCodeSourceFile = new File(classesFile,
				codeSourcePackagePath);
		fileWriter.clearDirectory(classesCodeSourceFile);
		if (server != null) {
			String serverFileName = new File(server).getName();

			File fileCopy = new File(classesCodeSourceFile, serverFileName);

			NdClassLoadingContext classLoadingContext = project
					.getTemplateManager().getProviderContext()
					.getClassLoadingContext();

			// Call NdAdvisorProjectCompiler to generate a
			// *_ser.server file to enable dynamic deployment
			String serverSerFileName = null;
			File serverSerFileNameOut = null;

			try {
				NdExtensibleClassLoadingContext extensibleClassLoadingContextProxy = null;
				// The advisor compiler needs an extensible class-loading context over the
				// project's own loader.
				extensibleClassLoadingContextProxy = NdJavaExtensibleClassLoadingContext
						.tryNewJavaExtensibleClassLoadingContext(NdClassLoadingContextClassLoader
								.createInstance(project
										.getTemplateManager()
										.getProviderContext()
										.getClassLoadingContext()));

				NdAdvisorProjectCompilerOptions advisorProjectCompilerOptions = new NdAdvisorProjectCompilerOptions();
				NdAdvisorProjectCompiler ndAdvisorProjectCompiler = new NdAdvisorProjectCompiler(
						advisorProjectCompilerOptions);

				ndAdvisorProjectCompiler
						.setClassLoadingContext(extensibleClassLoadingContextProxy);

				NdStandardFileProvider fileProvider = new NdStandardFileProvider();

				// The provider location is the package directory, so the compiler reads
				// serverFileName there and writes the _ser.server file beside it.
				fileProvider.setLocation(classesCodeSourceFile
						.getAbsolutePath());

				fileWriter.copyFile(server, fileCopy);

				NdServerConfigLoader configLoader = NdServerConfigLoader
						.getDefaultServerConfigLoader(classLoadingContext);

				NdServerConfig config;
				try {
					config = configLoader.load(fileCopy.getPath());
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}

				NdDeployRulesServiceConfig drsConfig = (NdDeployRulesServiceConfig) config
						.getServiceConfig()[0];

				drsConfig
						.getDeployRulesServiceClientContextFactory()
						.setJavaName(
								NdDMPFunctionDeployInvokerMapperRulesServiceClientContext.class
										.getName());

				// Stored in the field so getEntryPointConfigs can return it; it stays null until a
				// function deployment reaches this step.
				entryPointConfigs = drsConfig
						.getDeployRulesServiceClientContextFactory()
						.getDeployRulesServiceEntryPointConfig();

				// An entry point whose return-type signature maps to NdIndexedCollection gets the
				// one-dimensional array class name of resultType; any other entry point gets
				// resultType as given.
				if (resultType != null) {
					for (int i = 0; i < entryPointConfigs.length; i++) {
						String paramReturnType = (entryPointConfigs[i]
								.getSrlInvocationFunctional()
								.getSrlReturnType());
						Class functionReturnClass = NdCollection
								.getCollectionClassForSignature(paramReturnType);
						if (functionReturnClass != null
								&& NdIndexedCollection.class.equals(functionReturnClass)) {
							// Functions returning a list use the array form
							// of the result type
							entryPointConfigs[i]
									.setDeploymentResultType(NdBaseObject
											.getArrayClassName(resultType, 1));
						} else {
							entryPointConfigs[i]
									.setDeploymentResultType(resultType);
						}
					}
				}

				drsConfig
						.getRulesServiceAgentFactoryFactory()
						.getRulesProjectInnovatorLoaderFactory()
						.setJavaName(getInnovatorLoaderClassName());

				NdServerConfigWriter configWriter = NdServerConfigWriter
						.getDefaultServerConfigWriter();
				try {
					configWriter.save(fileCopy.getPath(), config);
				} catch (NdServerException e) {
					throw new NdWrappedIOException(e);
				}

				// The rewritten copy must be saved before compiling, because the compiler reads it
				// through the file provider.
				ndAdvisorProjectCompiler
						.compileServerDeployment(serverFileName, fileProvider,
								diagnosticListener, progressMonitor);

				// Deleting the edited copy leaves only the _ser.server file in the package
				// directory.
				fileCopy.delete();

				// Replaces the last extension, e.g. "Pricing.server" gives "Pricing_ser.server".
				String serFileName = serverFileName.substring(0, serverFileName.lastIndexOf('.')) + "_ser.server";
				serverSerFileName = new File(fileProvider.getLocation(),
						serFileName).getAbsolutePath();
				serverSerFileNameOut = new File(serverSerFileName);

			} catch (NdAdvisorProjectCompilerException e) {
				// Compiler failures surface as IOException.
				throw new IOException(e);
			}

			NdServerConfigLoader configLoader = NdServerConfigLoader
					.getDefaultServerConfigLoader(classLoadingContext);
			NdServerConfig config;
			try {
				config = configLoader
						.load(serverSerFileName);
			} catch (NdServerException e) {
				throw new NdWrappedIOException(e);
			}
			config.getServerFactory().setJavaName(
					NdDMPFunctionStatelessServer.class.getName());

			NdDeployRulesServiceConfig drsConfig = (NdDeployRulesServiceConfig) config
					.getServiceConfig()[0];
			// The compiled config must already carry a serialized project loader factory, which is
			// reused here.
			NdSerializedRulesProjectLoaderFactory srpLFactory = (drsConfig
					.getRulesServiceAgentFactoryFactory()
					.getSerializedRulesProjectLoaderFactory());

			srpLFactory
					.setJavaName(NdSerializedRulesJarFileLoader.class.getName());
			String origProjectName = srpLFactory.getProject();
			// Backslashes are turned into slashes and the package path is prepended, e.g.
			// "com\acme\svc" and "Pricing.ser" give "com/acme/svc/Pricing.ser", matching the
			// layout of the jar built from WEB-INF/classes.
			srpLFactory
					.setProject(codeSourcePackagePath.replace('\\',
							'/') + "/" + origProjectName);

			NdRulesServiceConfig rsConfig = (NdRulesServiceConfig) config
					.getServiceConfig()[0];

			// Populate the NdServiceUserDefinedEventMonitorFactory with the
			// NdDMPFunctionUserDefinedEventListener to get DMP logging
			NdServiceUserDefinedEventMonitorFactory ndServiceUserDefinedEventMonitorFactoryObj = new NdServiceUserDefinedEventMonitorFactory(NdDMPFunctionUserDefinedEventListener.class.getName());
			NdServiceUserDefinedEventMonitorFactory[] sUDEMF = new NdServiceUserDefinedEventMonitorFactory[1];
			sUDEMF[0] = ndServiceUserDefinedEventMonitorFactoryObj;
			// A single user-defined-event monitor carries NdDMPFunctionUserDefinedEventListener
			// for DMP logging.
			rsConfig.setServiceUserDefinedEventMonitorFactory(sUDEMF);

			if (NdDMPUtil.isDebugDmp()) {
				System.out
						.println("Generating deployment with ADM rule logging disabled.");
			}

			NdServerConfigWriter configWriter = NdServerConfigWriter
					.getDefaultServerConfigWriter();
			try {
				// The patched config overwrites the compiled _ser.server file in place.
				configWriter.save(serverSerFileNameOut.getPath(), config);
			} catch (NdServerException e) {
				throw new NdWrappedIOException(e);
			}
		}
	}

	/**
	 * Copies every .xsd in the target directory, flat, into customerDirLocation; an empty result
	 * copies nothing, and listFiles on a missing directory returns null.
	 */
	private void copyXsdFiles(String customerDirLocation, String warFileName)
			throws IOException {
		File targetDir = new File(targetDirectory);

		// Get file info generated by Advisor
		Vector xsd = new Vector();
		File targetDirFiles[] = targetDir.listFiles();
		for (int i = 0; i < targetDirFiles.length; i++) {
			if (targetDirFiles[i].getName().endsWith(XSD_EXTENSION)) {
				xsd.addElement(targetDirFiles[i].getCanonicalPath());
			}
		}

		if (!xsd.isEmpty()) {
			// Copy the xsds to the customer directory
			File xsdImportFileName[] = new File[xsd.size()];
			for (int i = 0; i < xsd.size(); i++) {
				String xsdPath = (String) xsd.elementAt(i);
				File file = new File(xsdPath);
				xsdImportFileName[i] = file;
				NdIOUtil.copyFile(xsdPath, customerDirLocation
						+ File.separator + file.getName());
			}
		}
	}

	/**
	 * Each successful generateWebServiceDeployment appends to this list and nothing clears it, so
	 * descriptors accumulate across runs on one instance.
	 */
	private List<EndpointDescriptor> endpointDescriptors = new ArrayList();
	private NdDeployRulesServiceEntryPointConfig[] entryPointConfigs;

	/**
	 * Returns the live list, not a copy.
	 */
	public List<EndpointDescriptor> getEndpointDescriptors() {
		return endpointDescriptors;
	}
	
	/**
	 * Operation and name come from the entry point id made into a valid proxy method name. The
	 * functionId is looked up in the standard project cache store, the id is
	 * <guid>_<entryPointId>, and the URL is "<guid>/RmaDynamicWebService/solutionid/" with
	 * whitespace removed from the guid.
	 */
	private WSEndpointDescriptor createSoapEndpointDescriptor(
			String projectId, String entrypointId,String projName) throws IOException, JsonProcessingException, NdRomException, NdRepositoryException {
		String endPointId = NdDeploymentUtil.makeValidWebServiceProxyMethodName(entrypointId);
		String functionId  = NdDMPUtil.getFunctionId(NdDMPUtil.getStandardProjectCacheStore(),projectId, entrypointId);
		
		WSEndpointDescriptor soapDescriptor = new WSEndpointDescriptor();
		soapDescriptor.setOtherAttribute("functionId", functionId);
		soapDescriptor.setName(NdStrings.formatOne("SoapEndpointName",  endPointId + "-" + projName));
		soapDescriptor.setOperation(endPointId);
		soapDescriptor.setId(makeEndpointId(projectId, entrypointId));
		soapDescriptor.setUrl( stripWhitespace(projectId) + "/RmaDynamicWebService/solutionid/");
		soapDescriptor.setEnv(Arrays.asList("design", "staging", "production"));
		return soapDescriptor;
	}
	/**
	 * E.g. "abc123" and "Score" give "abc123_Score".
	 */
	private static String makeEndpointId(String projectGuid, String entryPointId) {
		StringBuilder id = new StringBuilder();
		id.append(projectGuid);
		id.append(UNDERSCORE);
		id.append(entryPointId);
		return id.toString();
	}

	/**
	 * Returns the text before the first underscore, e.g. "abc123_Score" gives "abc123". It returns
	 * null for a null id, an id with no underscore, or an id that starts with one ("_x"); a guid
	 * that itself contains an underscore is cut at that underscore.
	 */
	public static String getIdPrefix(String id) {
		String prefix = null;
		int endIndex = -1;
		if (id != null && (endIndex = id.indexOf(UNDERSCORE)) > 0) {
			prefix = id.substring(0, endIndex);
		}
		return prefix;
	}

	/**
	 * The display name uses the raw entry point id, while the URL uses the sanitized method name,
	 * e.g. "<guid>/rest/service/Score".
	 */
	private RESTEndpointDescriptor createRestEndpointDescriptor(String projectId, 
			String entrypointId, String projName) throws NdRomException, NdRepositoryException {

		String endPoint = NdDeploymentUtil.makeValidWebServiceProxyMethodName(entrypointId);
		String urlPath = stripWhitespace(projectId) + "/rest/service/" + endPoint;
		return buildRestEndpointDescriptor(NdStrings.formatOne("RestEndpointName", entrypointId + "-" + projName), "POST", urlPath, projectId, entrypointId);
	}
	
	/**
	 * Registered as a GET endpoint with id <guid>_SwaggerRestEndpoint, at the guid path plus
	 * OPENAPI_PATH.
	 */
	public RESTEndpointDescriptor createSwaggerEndpointDescriptor(String projName) throws NdRomException, NdRepositoryException {
		String projectId = NdRepositorySupport.getAttributeValue(project.getWorkspaceEntry(),"guid");
		String urlPath = stripWhitespace(projectId) + OPENAPI_PATH;
		return buildRestEndpointDescriptor("SwaggerRestEndpoint-"+projName, "GET", urlPath, projectId, "SwaggerRestEndpoint");
	}

	public static RESTEndpointDescriptor buildRestEndpointDescriptor(
			String displayName, String method, String urlPath, String projectId, String entryPointId) {
		RESTEndpointDescriptor restDescriptor = new RESTEndpointDescriptor();
		restDescriptor.setName(displayName);
		restDescriptor.setId(makeEndpointId(projectId, entryPointId));
		// Consumes and produces share this one list, which holds only application/json.
		List<String> mediaTypeSet = new ArrayList<String>(); 
		mediaTypeSet.add("application/json");
				
		restDescriptor.setConsumes(mediaTypeSet);
		restDescriptor.setProduces(mediaTypeSet);
		restDescriptor.setType("rest");
		restDescriptor.setMethod(method);
		restDescriptor.setUrl(urlPath);		
		restDescriptor.setEnv(Arrays.asList("design", "staging", "production"));
		return restDescriptor;
	}
	public static String stripWhitespace(String value) {
		// Removes every regex whitespace character, e.g. "a b\tc" gives "abc"; a null value
		// throws.
		return value.replaceAll("\\s", "");
	}

	/**
	 * The function environment gets ".jar" and everything else, including a missing deployment
	 * definition, gets ".war", e.g. "Pricing" gives "Pricing.war".
	 */
	private String getArchiveFileName(String tempWarFileName) {
		String archiveFileName = tempWarFileName;
		if (deploymentDefinition != null
				&& deploymentDefinition.getDeploymentEnvironmentEnum()
						.getName() == "RMA_POJO_function") {
			archiveFileName = tempWarFileName + ".jar";
		} else {
			archiveFileName = tempWarFileName + ".war";
		}
		return archiveFileName;
	}

	/**
	 * Dispatches on the deployment environment name: RMA_POJO_function goes to the function path,
	 * and every other environment to the web-service path.
	 */
	public File[] generateDeployment(String customerDirLocation, String projectId,
			String projectName) throws IOException, NdServerException,
			NdDeploymentGenerationException {

		File[] archiveFiles = null;
		if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() != "RMA_POJO_function") {
			archiveFiles = generateWebServiceDeployment(customerDirLocation,
					projectId, projectName);
		} else {

			archiveFiles = generateFunctionDeployment(customerDirLocation,
					projectId, projectName);
		}
		return archiveFiles;
	}

	/**
	 * Returns the customer-directory archive followed by one entry per jar copied from
	 * WEB-INF/lib.
	 */
	public File[] generateFunctionDeployment(String customerDirLocation,
			String projectId, String projectName) throws IOException,
			NdServerException, NdDeploymentGenerationException {

		generateArtifactDeployment();
		// Assembly resets the tmp tree, so the rule service class is compiled afterwards, or its
		// output under WEB-INF/classes would be lost.
		assembleFunctionDeployment();

		compileRuleServiceClass();

		String tempLocation = getTempDirectory();
		String classesWARLocation = new File(tempLocation, WEB_INF_CLASSES_DIR)
				.getAbsolutePath();

		// The jar is built from WEB-INF/classes and written into targetDirectory.
		File archiveFile = fileWriter.createJar(classesWARLocation,
				targetDirectory, getArchiveFileName(projectName));

		// 1. Copy the JAR to its proper location
		File archiveFileCopy = new File(new File(customerDirLocation),
				archiveFile.getName());

		// With a lock provider, the destination file is copied under its write lock; an interrupt
		// while waiting becomes an IOException, and a failed unlock is only logged.
		ReentrantReadWriteLock archiveFileCopyLock = null;
		if (fileLockProvider != null) {
			archiveFileCopyLock = fileLockProvider
					.getLock(archiveFileCopy);
			try {
				archiveFileCopyLock.writeLock().lockInterruptibly();
			} catch (InterruptedException e1) {
				throw new NdWrappedIOException(e1);
			}
		}
		try {
			NdDotNETLib.getNativeIOSupport().copyFile(
					archiveFile.getCanonicalPath(),
					archiveFileCopy.getCanonicalPath());
		} finally {
			if (fileLockProvider != null) {
				try {
					archiveFileCopyLock.writeLock().unlock();
				} catch (RuntimeException e) {
					if (loggingContext != null) {
						loggingContext
								.log(NdStrings
										.formatOne(
												"FailedToReleaseWriteLockOnAsset",
												archiveFileCopy
														.getAbsolutePath()), e);
					}
				}
			}
		}

		// 2. Copy the jar files to the customer directory
		File tempLibWebLocation = new File(tempLocation, WEB_INF_LIB_DIR);
		// Each lib jar is copied under its own write lock when a provider exists.
		if (fileLockProvider != null) {
			copyFolderWithLocks(tempLibWebLocation.getAbsolutePath(),
					customerDirLocation);
		} else {
			NdIOUtil.copyFolder(tempLibWebLocation.getAbsolutePath(),
					customerDirLocation);
		}

		File[] hotDeployRuleServiceDefinitionFiles = tempLibWebLocation
				.listFiles();
		// E.g. two lib jars give a three-element result: the archive first, then the two jar paths
		// in the customer directory.
		File[] deploymentFiles = new File[hotDeployRuleServiceDefinitionFiles.length + 1];
		deploymentFiles[0] = archiveFileCopy;
		for (int i = 0; i < hotDeployRuleServiceDefinitionFiles.length; i++) {
			deploymentFiles[i + 1] = new File(new File(customerDirLocation),
					hotDeployRuleServiceDefinitionFiles[i].getName());
		}

		// The target directory is kept only when BKM debugging is on, leaving intermediate files
		// to inspect.
		if (!NdDMPUtil.isDebugBkm()) {
			// Delete targetDirectory directory
			NdIOUtil.deleteFolder(targetDirectory);
		}

		return deploymentFiles;
	}

	/**
	 * Generates, assembles and then compiles the POJO classes, in that order, because assembly
	 * resets tmp and compilation writes into it. It jars tmp/WEB-INF, refreshes the project cache
	 * and copies the archive and context.xml to their destinations. It returns the DMP deployments
	 * copy of the archive, plus the context file for Tomcat or DMP.
	 */
	public File[] generateWebServiceDeployment(String customerDirLocation,
			String projectId, String projectName) throws IOException,
			NdServerException, NdDeploymentGenerationException {

		generateRmaDynamicWebDeployment();
		assembleDeploymentFiles();
		compilePojoWebServiceClasses();

		String tempLocation = getTempDirectory();

		String classesWARLocation = tempLocation;

		String vendorName = systemDefinition.getVendor();
		List archiveFiles = new ArrayList();

		String webInfoLocation = new File(classesWARLocation, WEB_INF_DIR)
				.getAbsolutePath();

		// The jar is built from tmp/WEB-INF; tmp/META-INF is outside that directory, so
		// context.xml is copied separately below.
		File archiveFile = fileWriter.createJar(webInfoLocation,
				targetDirectory, getArchiveFileName(projectName));

		File archiveFileCopy = null;
		ReentrantReadWriteLock archiveFileCopyLock = null;

		String projectKey;
		File projectCacheDir;
		try {
			projectKey = NdRepositorySupport.getAttributeValue(
					project.getWorkspaceEntry(),
					"guid");
			// The cache directory is derived from both the caller's projectId and the workspace
			// guid.
			projectCacheDir = NdDMPFileProjectCacheStore.getProjectCacheDir(projectId, projectKey);
		} catch (NdRepositoryException e1) {
			throw new NdWrappedRuntimeException(e1);
		}

		// Delete cached files
		if (dmCacheEnabled && projectCacheDir.exists()) {
			NdIOUtil.deleteFolder(projectCacheDir.getPath());
		}

		// copy the server config from WEB-INF/classes/<packagePath> to the project cache directory
		String packageName = deploymentDefinition
				.getCodeGenerationOptions().getPackagePath();
		File classesDirSource = new File(webInfoLocation, "classes" + File.separator + packageName);
		// The server config written by assembleDeploymentFiles is copied into the project cache
		// directory.
		NdIOUtil.copyFile(classesDirSource + File.separator + NdDMPUtil.serverConfigFileNameTag, 
				projectCacheDir.getPath() + File.separator + NdDMPUtil.serverConfigFileNameTag);

		// Outside DMP the archive also goes to the customer directory under a write lock; in DMP
		// the customer directory is left untouched.
		if (!NdDMPDeploymentUtil.isDMPEnv()) {
			archiveFileCopy = new File(new File(customerDirLocation),
					archiveFile.getName());
			if (fileLockProvider != null) {
				archiveFileCopyLock = fileLockProvider
						.getLock(archiveFileCopy);
				try {
					archiveFileCopyLock.writeLock().lockInterruptibly();
				} catch (InterruptedException e1) {
					throw new NdWrappedIOException(e1);
				}
			}
			try {
				NdDotNETLib.getNativeIOSupport().copyFile(
						archiveFile.getCanonicalPath(),
						archiveFileCopy.getCanonicalPath());
			} finally {
				if (fileLockProvider != null) {
					try {
						archiveFileCopyLock.writeLock().unlock();
					} catch (RuntimeException e) {
						if (loggingContext != null) {
							loggingContext
									.log(NdStrings
											.formatOne(
													"FailedToReleaseWriteLockOnAsset",
													archiveFileCopy
															.getAbsolutePath()),
											e);
						}
					}
				}
			}
		}

		// Copy the archive to the DMP deployments directory
		File dmpDataFile = new File(DMPContext.getEnv("DMP_DATA_DIR"),
				"DMP-INF/deployments");

		// Every run copies the archive into DMP_DATA_DIR/DMP-INF/deployments, and that copy is
		// what the method returns.
		File rmaWebserviceOrXMLDeployLocation = new File(dmpDataFile,
				archiveFile.getName());
		NdDotNETLib.getNativeIOSupport().copyFile(
				archiveFile.getCanonicalPath(),
				rmaWebserviceOrXMLDeployLocation.getCanonicalPath());
		copyXsdFiles(projectCacheDir.getPath(), projectName);

		archiveFiles
				.add(rmaWebserviceOrXMLDeployLocation);

		// Finally copy the context.xml
		if (vendorName != null && (vendorName.startsWith(TOMCAT_VENDOR) || NdDMPDeploymentUtil.isDMPEnv())) {
			String warFileName = projectName;
			String contextLocation = warFileName;

			File rmaWebserviceContextLocation = new File(dmpDataFile,
					contextLocation + ".xml");
			String targetWar = tempLocation + File.separator+ META_INF_DIR
					+ File.separator + "context.xml";
			NdIOUtil.copyFile(targetWar,
					rmaWebserviceContextLocation.getCanonicalPath());
			if(!NdDMPDeploymentUtil.isDMPEnv()) {
				String tomcatServerLocation = System.getenv("CATALINA_HOME")
					+ "/conf/Catalina/localhost/"
					+ contextLocation + ".xml";
			NdIOUtil.copyFile(targetWar, tomcatServerLocation);
			}
			archiveFiles.add(rmaWebserviceContextLocation);
		}

		// This deletion must come after every copy above, since they all read from the tmp tree.
		if (!NdDMPUtil.isDebugDmp()) {
			// Delete targetDirectory directory
			NdIOUtil.deleteFolder(targetDirectory);
		}

		// Set up the endpoint descriptors
		List<EndpointDescriptor> endpointDescriptors = new ArrayList<EndpointDescriptor>();
		try {
			String name = project.getDisplayName();
			for (int i = 0; i < ruleServiceDefinition.getEntryPoints().length; i++) {
				NdDeployRulesServiceEntryPointConfig entryPoint = ruleServiceDefinition.getEntryPoints()[i];
				String paramReturnType = (entryPoint
						.getSrlInvocationFunctional().getSrlReturnType());
				endpointDescriptors.add(createSoapEndpointDescriptor(projectKey, entryPoint.getEntryPointId(), name));								
				if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() == "RMA_POJO_webservice") {
					endpointDescriptors.add(createRestEndpointDescriptor(projectKey, entryPoint.getEntryPointId(), name));
				}
			}
			if (deploymentDefinition.getDeploymentEnvironmentEnum().getName() == "RMA_POJO_webservice") {
				endpointDescriptors.add(createSwaggerEndpointDescriptor(name));
			}
		} catch (NdRomException e) {
			// Both lookup failures map to the same endpoint-descriptor reason.
			throw new NdDeploymentGenerationException(NdDeploymentException.REASON_ERROR_CREATING_ENDPOINT_DESCRIPTOR);
		} catch (NdRepositoryException e) {
			throw new NdDeploymentGenerationException(NdDeploymentException.REASON_ERROR_CREATING_ENDPOINT_DESCRIPTOR);
		}
		// Descriptors join the field only after all of them were built, so a failure adds none.
		this.endpointDescriptors.addAll(endpointDescriptors);


		return (File[]) archiveFiles
				.toArray(new File[archiveFiles.size()]);

	}

	/**
	 * Gets the archive file in the given directory.
	 */
	public File getDeploymentFile(String directory, String archiveBaseName) {
		// E.g. "/out" and "Pricing" give "/out/Pricing.war" outside the function environment.
		return new File(directory + File.separator
				+ getArchiveFileName(archiveBaseName));
	}

	public File getConfigFile(String deployName) {
		return NdDMPUtil.getLocalhostContextFile(deployName);
	}

	/**
	 * Deletes the archive and the localhost config file if they exist, ignoring delete results; it
	 * returns the archive path whether or not it existed.
	 */
	public File deleteDeploymentFiles(String customerDirLocation, String projectName) {
		File deploymentFile = getDeploymentFile(customerDirLocation, projectName);
		if (deploymentFile.exists()) {
			deploymentFile.delete();
		}

		File configFile = getConfigFile(projectName);
		if (configFile.exists()) {
			configFile.delete();
		}

		return deploymentFile;
	}

	/**
	 * Acts only when the shared DMP .dmanager file exists, and returns null otherwise. Under its
	 * write lock, it removes the project's innovator loaders and cache stores, keyed by workspace
	 * guid, rewrites the file and deletes the published archive, context and config files.
	 */
	public File removeDeployment(String customerDirLocation, String projectName,
			NdRmaProject rmaProject) throws NdWrappedIOException,
			InterruptedException {
		File deploymentFile = null;
		File dmanagerFile = new File(
				DMPContext.getEnv("DMP_DATA_DIR") + "/" + "DMP-INF",
				"ndconfig.dmanager");
		if (dmanagerFile.exists()) {
			ReentrantReadWriteLock dmanagerFileLock = fileLockProvider
					.getLock(dmanagerFile);
			try {
				dmanagerFileLock.writeLock().lock();

				// This replaces the builder's project field, so later calls on this instance use
				// rmaProject's rules project.
				project = (NdPromRulesProject) (((RmaProjectImpl) rmaProject)
						.getRulesProject());

				NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader
						.getDefaultDeploymentManagerConfigLoader(project
								.getTemplateManager().getProviderContext()
								.getClassLoadingContext());

				String guid = NdRepositorySupport.getAttributeValue(
						project.getWorkspaceEntry(),
						"guid");

				NdDeploymentManagerConfig config = loader
						.load(dmanagerFile.getCanonicalPath());

				// Remove this project's innovator loaders
				ArrayList listInnovatorLoaders = new ArrayList(Arrays
						.asList(config.getRulesProjectInnovatorLoaderFactory()));
				for (Iterator it = listInnovatorLoaders.iterator(); it
						.hasNext();) {
					NdRulesProjectInnovatorLoaderFactory innovatorLoaderFactory = (NdRulesProjectInnovatorLoaderFactory) it
							.next();
					String projectId = innovatorLoaderFactory.getId();
					if (projectId.equals(guid)) {
						it.remove();
					}
				}
				NdRulesProjectInnovatorLoaderFactory[] arrayLoaders = new NdRulesProjectInnovatorLoaderFactory[listInnovatorLoaders
						.size()];
				for (int i = 0; i < listInnovatorLoaders.size(); i++) {
					arrayLoaders[i] = (NdRulesProjectInnovatorLoaderFactory) listInnovatorLoaders
							.get(i);
				}
				config
						.setRulesProjectInnovatorLoaderFactory(arrayLoaders);

				// Remove this project's cache stores
				ArrayList listCacheStore = new ArrayList(Arrays.asList(config
						.getProjectCacheStoreFactory()));
				for (Iterator it = listCacheStore.iterator(); it.hasNext();) {
					NdProjectCacheStoreFactory cacheStoreFactory = (NdProjectCacheStoreFactory) it
							.next();
					Object projectId = cacheStoreFactory
							.getJavaMethodArg(0);
					// Cache stores are matched by their first method argument, which the register
					// and update methods set to the loader id.
					if (projectId.equals(guid)) {
						it.remove();
					}
				}
				NdProjectCacheStoreFactory[] arrayCacheStoreFactory = new NdProjectCacheStoreFactory[listCacheStore
						.size()];
				for (int i = 0; i < listCacheStore.size(); i++) {
					arrayCacheStoreFactory[i] = (NdProjectCacheStoreFactory) listCacheStore
							.get(i);
				}
				config.setProjectCacheStoreFactory(arrayCacheStoreFactory);

				NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter
						.getDefaultDeploymentManagerConfigWriter();
				String dmanagerPath = dmanagerFile.getPath();
				// The file is deleted before writing and rewritten only if loaders remain, so
				// removing the last project leaves no .dmanager file at all, and with it any
				// remaining cache stores.
				dmanagerFile.delete();
				if (listInnovatorLoaders.size() > 0) {
					writer.save(dmanagerPath, config);
				}

				// ... deployment file
				File file = new File(DMPContext.getEnv("DMP_DATA_DIR"),
						"DMP-INF/deployments");
				deploymentFile = getDeploymentFile(customerDirLocation,
						projectName);

				if (file.exists() == true) {
					File rmaFileContext = new File(file,
							deploymentFile.getName());
					if (rmaFileContext.exists() == true) {
						rmaFileContext.delete();
					}

					// Swapping ".war" for ".xml" finds the context file published by
					// generateWebServiceDeployment, e.g. "Pricing.war" gives "Pricing.xml".
					File rmaFileContextXML = new File(
							file,
							deploymentFile.getName().replace(".war", ".xml"));
					if (rmaFileContextXML.exists() == true) {
						rmaFileContextXML.delete();
					}
				}
				if (deploymentFile.exists()) {
					deploymentFile.delete();
				}

				// ... configuration file
				File deploymentFileOut = getConfigFile(projectName);
				if (deploymentFileOut.exists()) {
					deploymentFileOut.delete();
				}

			} catch (IOException e) {
				throw new NdWrappedIOException(e);
			} catch (NdDeploymentManagerException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (NdRepositoryException e) {
				throw new NdWrappedRuntimeException(e);
			} finally {
				try {
					dmanagerFileLock.writeLock().unlock();
				} catch (RuntimeException e) {
					if (loggingContext != null) {
						loggingContext
								.log(NdStrings
										.formatOne(
												"FailedToReleaseWriteLockOnAsset",
												dmanagerFile.getAbsolutePath()),
										e);
					}
				}
			}
		}

		return deploymentFile;
	}

	/**
	 * Recurses into subdirectories without locking them, and locks each destination file only for
	 * the length of its own copy.
	 */
	private void copyFolderWithLocks(String from, String to)
			throws IOException {
		File src = new File(from);
		File[] files = NdIOUtil.listFiles(src);

		for (int i = 0; i < files.length; i++) {
			String filename = files[i].getName();
			if (files[i].isDirectory()) {
				copyFolderWithLocks(files[i].getPath(), (new File(to,
						filename)).getPath());
				continue;
			}
			File outFile = new File(to, filename);

			ReentrantReadWriteLock outFileLock = fileLockProvider
					.getLock(outFile);
			try {
				outFileLock.writeLock().lockInterruptibly();
			} catch (InterruptedException e) {
				throw new NdWrappedIOException(e);
			}
			try {
				NdIOUtil.copyFile(files[i].getPath(), outFile.getPath());
			} finally {
				try {
					outFileLock.writeLock().unlock();
				} catch (RuntimeException e) {
					if (loggingContext != null) {
						loggingContext
								.log(NdStrings
										.formatOne(
												"FailedToReleaseWriteLockOnAsset",
												outFile.getAbsolutePath()), e);
					}
				}
			}
		}
	}

	/**
	 * Keeps the text after the last slash of either kind, e.g. "C:\libs/x\a.jar" gives "a.jar"; a
	 * name with no separator comes back unchanged.
	 */
	private String getFileName(String filename) {
		String onlyName = filename;
		int forwardSlash = filename.lastIndexOf("/");
		if (forwardSlash >= 0) {
			onlyName = filename.substring(forwardSlash + 1);
		}
		int backwardSlash = onlyName.lastIndexOf("\\");
		if (backwardSlash >= 0) {
			onlyName = onlyName.substring(backwardSlash + 1);
		}
		return onlyName;
	}

	/**
	 * Non-DMP path: loads the generated .dmanager and points its first innovator loader at the
	 * fixed loader class. With the DM cache on, it replaces the cache stores with one keyed by
	 * that loader's id and disables variable interpolation on the workspace connection. The result
	 * is written to <packagePath>/ndconfig.dmanager under WEB-INF/classes.
	 */
	private void updateDeploymentManagerConfig(File classesCodeSourceFile, String dmanagerLocation) throws NdWrappedIOException {

		File dmanagerFileOut = new File(classesCodeSourceFile,
				"ndconfig.dmanager");

		NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader
				.getDefaultDeploymentManagerConfigLoader(project
						.getTemplateManager().getProviderContext()
						.getClassLoadingContext());

		NdDeploymentManagerConfig config;
		try {
			config = loader.load(dmanagerLocation);
		} catch (NdDeploymentManagerException e) {
			throw new NdWrappedIOException(e);
		}

		// Set the correct Innovator Loader Factory
		NdRulesProjectInnovatorLoaderFactory innovatorLoaderFactory = config
				.getRulesProjectInnovatorLoaderFactory()[0];
		innovatorLoaderFactory.setJavaName(getInnovatorLoaderClassName());
		// Add a mapping cache store
		if (dmCacheEnabled) {
			NdProjectCacheStoreFactory projectCacheStoreFactory = new NdProjectCacheStoreFactory();
			projectCacheStoreFactory.setJavaName(NdDMPFileProjectCacheStore.class.getName());
			projectCacheStoreFactory
					.setJavaMethodArg(new Object[] { innovatorLoaderFactory.getId() });
			NdProjectCacheStoreFactory[] projectCacheStoreFactories = new NdProjectCacheStoreFactory[1];
			projectCacheStoreFactories[0] = projectCacheStoreFactory;
			config.setProjectCacheStoreFactory(projectCacheStoreFactories);
			config.getRulesProjectInnovatorLoaderFactory()[0].getInnovatorRepositoryAccessorFactory().getWorkspaceConnection().getConnectionArgs().put("com_quarilix_repository_disablevariableinterpolation", Boolean.TRUE);
		}

		NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter
				.getDefaultDeploymentManagerConfigWriter();
		try {
			writer.save(dmanagerFileOut.getPath(), config);
		} catch (NdDeploymentManagerException e) {
			throw new NdWrappedIOException(e);
		}

		return;
	}

	/**
	 * DMP path: merges the generated .dmanager into the shared
	 * DMP_DATA_DIR/DMP-INF/ndconfig.dmanager while holding that file's write lock, so concurrent
	 * deployments do not overwrite each other's entries.
	 */
	private void registerDeploymentManagerConfig(String dmanagerLocation) throws IOException {

		File dmanagerFile = new File(
				DMPContext.getEnv("DMP_DATA_DIR") + "/" + "DMP-INF",
				"ndconfig.dmanager");

		ReentrantReadWriteLock dmanagerFileLock = fileLockProvider
				.getLock(dmanagerFile);
		try {
			dmanagerFileLock.writeLock().lock();

			NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader
					.getDefaultDeploymentManagerConfigLoader(project
							.getTemplateManager().getProviderContext()
							.getClassLoadingContext());

			// Set when the project's loader id is already registered, so that neither the loader
			// nor its cache store is added twice.
			boolean found = Boolean.FALSE;
			NdDeploymentManagerConfig newConfig = loader.load(dmanagerLocation);
			NdDeploymentManagerConfig deploymentConfig;

			// A missing or empty shared file starts from the generated config, with its first
			// server manager factory switched to the RMI deployment manager class.
			if (!dmanagerFile.exists() || !(dmanagerFile.length()>0)) // doesn't exist or zero length
			{
				deploymentConfig = loader.load(dmanagerLocation);
				NdDeploymentManagerServerManagerFactory[] serverManagerFactories = 
						deploymentConfig.getDeploymentManagerServerManagerFactory();
				serverManagerFactories[0]
						.setJavaName("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager");
				deploymentConfig.setDeploymentManagerServerManagerFactory(serverManagerFactories);
				deploymentConfig.setRulesProjectInnovatorLoaderFactory(newConfig.getRulesProjectInnovatorLoaderFactory());
			}
			else
			{
				// Merge the new loader factory into the existing deployment manager config
				deploymentConfig = loader.load(dmanagerFile.getCanonicalPath());
				NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactory= 
						deploymentConfig.getRulesProjectInnovatorLoaderFactory();
                ArrayList listInnovatorLoaders = new ArrayList(Arrays.asList(rulesProjectInnovatorLoaderFactory));
				for (Iterator it = listInnovatorLoaders.iterator(); it.hasNext();) {
					NdRulesProjectInnovatorLoaderFactory innovatorLoaderFactory = (NdRulesProjectInnovatorLoaderFactory) it.next();
					String projectId = innovatorLoaderFactory.getId();
					if (projectId.equals(newConfig.getRulesProjectInnovatorLoaderFactory()[0].getId())) {
						found = Boolean.TRUE;
						break;
					}
				}

				if (!found) {
					listInnovatorLoaders.add(newConfig.getRulesProjectInnovatorLoaderFactory()[0]);
				}
				// List.toArray fills the existing array when the size is unchanged and allocates a
				// larger one after an append.
				deploymentConfig.setRulesProjectInnovatorLoaderFactory(
						(NdRulesProjectInnovatorLoaderFactory[]) listInnovatorLoaders 
						.toArray(deploymentConfig.getRulesProjectInnovatorLoaderFactory() ));				
			}

			// Set the correct Innovator Loader Factory
			NdRulesProjectInnovatorLoaderFactory innovatorLoaderFactory = 
					deploymentConfig.getRulesProjectInnovatorLoaderFactory(deploymentConfig.getRulesProjectInnovatorLoaderFactory().length -1 );
			innovatorLoaderFactory.setJavaName(getInnovatorLoaderClassName());

			// Add a mapping cache store
			if (dmCacheEnabled) {
				NdProjectCacheStoreFactory cacheStore = new NdProjectCacheStoreFactory();
				cacheStore.setJavaName(NdDMPFileProjectCacheStore.class.getName());
				cacheStore.setJavaMethodArg(new Object[] { innovatorLoaderFactory.getId() });
				ArrayList cacheStoreFactories = null;
				// The new cache store is appended only for a newly added project, or becomes the
				// sole entry when the config had none.
				if (deploymentConfig.getProjectCacheStoreFactory() != null) {
 					cacheStoreFactories = new ArrayList(Arrays.asList(deploymentConfig.getProjectCacheStoreFactory()));
 					if (!found) {
 						cacheStoreFactories.add(cacheStore);
 					}
				} else {
 					cacheStoreFactories = new ArrayList();
 					cacheStoreFactories.add(cacheStore);
				}
				try {
					NdProjectCacheStoreFactory[] projectCacheStoreFactories = new NdProjectCacheStoreFactory[cacheStoreFactories.size()];
					for (int i = 0; i < cacheStoreFactories.size(); i++) {
						projectCacheStoreFactories[i] = (NdProjectCacheStoreFactory) cacheStoreFactories.get(i);
					}
					deploymentConfig.setProjectCacheStoreFactory(projectCacheStoreFactories);
				} catch (Exception e) {
					throw new NdWrappedIOException(e);
				}
				// Interpolation is disabled on the first loader's workspace connection arguments.
				deploymentConfig.getRulesProjectInnovatorLoaderFactory()[0].getInnovatorRepositoryAccessorFactory().getWorkspaceConnection().getConnectionArgs(). put("com_quarilix_repository_disablevariableinterpolation", Boolean.TRUE);
			}

			NdDeploymentManagerConfigWriter writer = 
					NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter();
			// Written back to the shared path while the write lock is still held.
			writer.save(dmanagerFile.getPath(), deploymentConfig);

		} catch (NdDeploymentManagerException e) {
			throw new NdWrappedIOException(e);
		} finally {
			try {
				dmanagerFileLock.writeLock().unlock();
			} catch (RuntimeException e) {
				if (loggingContext != null) {
					loggingContext
							.log(NdStrings
									.formatOne(
											"FailedToReleaseWriteLockOnAsset",
											dmanagerFile.getAbsolutePath()), e);
				}
			}
		}
	}

	/**
	 * Returns the array set during assembleFunctionDeployment; it is null before a function
	 * deployment and is returned without copying.
	 */
	public NdDeployRulesServiceEntryPointConfig[] getEntryPointConfigs() {
		return entryPointConfigs;
	}
	
}
