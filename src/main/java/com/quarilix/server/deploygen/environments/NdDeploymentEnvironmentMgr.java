/*
 * Builds, at construction, a registry that maps environment names to environment objects. Each
 * environment class is loaded by name through a class loading context and instantiated
 * reflectively, and a class that cannot be found is skipped. The supported set therefore depends
 * on which classes can be loaded, on a COBOL product check and on a C code generation property.
 * The names are sorted once at the end. Lookups first rewrite alias names, including in-memory
 * substitutions, and then throw if the name is still not registered.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.deploygen.NdDeploymentException;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdStringsResourceFileNotFoundException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This module is used for abstracting different deployment environments.  An
 * environment could be a programming language such as Java, .NET, COBOL, etc.
 */
public class NdDeploymentEnvironmentMgr {
	/**
	 * These strings are the registry keys; WEB_SERVICE is never registered itself and is only an
	 * alias resolved in getEnvironment.
	 */
	public static final String DOTNET = ".NET";
	public static final String JAVA = "Java";
	public static final String MDB = "MDB";
	public static final String WEB_SERVICE = "webservice";
	public static final String EJB = "EJBinline";
	public static final String DOTNET_WEB_SERVICE = ".NET webservice";
	public static final String COBOL = "COBOL";
	public static final String EJB_WEB_SERVICE = "EJB_webservice";
	public static final String POJO_WEB_SERVICE = "POJO_webservice";
	public static final String POJO_RESTFUL_WEB_SERVICE = "POJO_Restful_webservice";
	public static final String PROVIDER_WEB_SERVICE = "Provider_webservice";
	public static final String RMA_WEB_SERVICE = "RMA_webservice";
	public static final String RMA_POJO_WEB_SERVICE = "RMA_POJO_webservice";
	public static final String RMA_POJO_FUNCTION = "RMA_POJO_function";
	public static final String JSON_RESTFUL = "Json_RESTful";
	public static final String C = "C";
	/**
	 * Maps name to environment instance; it is filled only by the constructor.
	 */
	private final HashMap environments;
	/**
	 * A sorted copy of the registered keys taken after all registrations are done.
	 */
	private final String[] supportedEnvironments;
	private final NdClassLoadingContext classLoadingContext;
	private final boolean inMemoryDeploymentGenerationEnabled;

	/**
	 * Creates the deployment environment manager.
	 */
	public NdDeploymentEnvironmentMgr() {
		// Defaults to a class loading context built on this class's own loader.
		this(new NdDefaultClassLoadingContext(NdDeploymentEnvironmentMgr.class.getClassLoader()));
	}

	/**
	 * Creates the deployment environment manager.
	 */
	public NdDeploymentEnvironmentMgr(NdClassLoadingContext classLoadingContext) {
		// Delegates with in-memory generation turned off.
		this(classLoadingContext, false);
	}
	/**
	 * whether this environment manager
	 * is set to generate in-memory runtime code for a deployment
	 * @return true if specified to generate in-memory runtime code
	 * 			false otherwise
	 */
	public boolean isInMemoryDeploymentGenerationEnabled() {
		return this.inMemoryDeploymentGenerationEnabled;
	}
	/**
	 * Creates the deployment environment manager.
	 */
	public NdDeploymentEnvironmentMgr(NdClassLoadingContext classLoadingContext, boolean enableGenerateInMemoryRuntime) {
		this.classLoadingContext = classLoadingContext;
		this.inMemoryDeploymentGenerationEnabled = enableGenerateInMemoryRuntime;
		// The map must exist before the register calls below, which put into it.
		environments = new HashMap();
		// The two .NET environments use the no-argument constructor, so the manager's in-memory
		// flag is not passed to them.
		registerEnvironment(classLoadingContext, DOTNET,     "com.quarilix.server.deploygen.environments.NdDotNetDeploymentEnvironment");
		registerEnvironment(classLoadingContext, DOTNET_WEB_SERVICE,     "com.quarilix.server.deploygen.environments.NdDotNetWebServiceDeploymentEnvironment");
		// From here on, each class needs a public constructor taking a primitive boolean, which
		// receives the manager's in-memory flag.
		registerEnvironmentWithFlag(classLoadingContext, JAVA,     "com.quarilix.server.deploygen.environments.NdJavaDeploymentEnvironment"	, enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, MDB,      "com.quarilix.server.deploygen.environments.NdMDBDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, EJB_WEB_SERVICE, "com.quarilix.server.deploygen.environments.NdWebServiceDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, EJB,      "com.quarilix.server.deploygen.environments.NdEjbDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, POJO_WEB_SERVICE, "com.quarilix.server.deploygen.environments.NdPojoWebServiceDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, POJO_RESTFUL_WEB_SERVICE, "com.quarilix.server.deploygen.environments.NdPojoRestfulWebServiceDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, PROVIDER_WEB_SERVICE, "com.quarilix.server.deploygen.environments.NdProviderWSDeploymentEnvironment", enableGenerateInMemoryRuntime);

		registerEnvironmentWithFlag(classLoadingContext, RMA_WEB_SERVICE,  "com.quarilix.server.deploygen.environments.NdRmaWSDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, RMA_POJO_WEB_SERVICE,  "com.quarilix.server.deploygen.environments.NdRmaPojoWSDeploymentEnvironment", enableGenerateInMemoryRuntime);
		registerEnvironmentWithFlag(classLoadingContext, RMA_POJO_FUNCTION,  "com.quarilix.server.deploygen.environments.NdRmaPojoFunctionDeploymentEnvironment", enableGenerateInMemoryRuntime);

		// COBOL is registered only when the installed-product check in isCobolAvailable succeeds.
		if (isCobolAvailable()) {
			registerEnvironmentWithFlag(classLoadingContext, COBOL,    "com.quarilix.server.deploygen.environments.NdCobolDeploymentEnvironment", enableGenerateInMemoryRuntime);
		}

		// C is registered only when the system property check enables C code generation.
		if( NdSystemProperties.isCCodeGenEnabled() )		
		{			
			registerEnvironmentWithFlag(classLoadingContext, C,		"com.quarilix.server.deploygen.environments.NdCDeploymentEnvironment", enableGenerateInMemoryRuntime);
		}
		// Built after every registration so that it lists exactly the registered keys. String
		// ordering puts ".NET" first, because '.' sorts before any letter.
		supportedEnvironments = (String[]) 
			environments.keySet().toArray(new String[environments.size()]);
		Arrays.sort(supportedEnvironments);
	}


	/**
	 * A missing class is skipped silently. Any other failure, such as having no public no-argument
	 * constructor, is wrapped and thrown, which aborts construction of the whole manager.
	 */
	private void registerEnvironment(NdClassLoadingContext classLoadingContext, String name, String implementationClassName)
	{
		try {
			Class implementationClass = classLoadingContext.classForName(implementationClassName);
			Object environment = implementationClass.newInstance();
			environments.put(name, environment);
		}
		catch (ClassNotFoundException e) {
			// the class may not be available.  Not registering it means the environment isn't supported.
		}
		catch (Exception e) {
			// any other exception isn't expected.  Just wrap/rethrow.
			throw new NdWrappedRuntimeException(NdStrings.lookup("CouldNotInstantiateEnvironment"), e);
		}
	} 

	private void registerEnvironmentWithFlag(NdClassLoadingContext classLoadingContext, String name, String implementationClassName, boolean enableGenerateInMemoryRuntime)
	{
		try {
			Class implementationClass = classLoadingContext.classForName(implementationClassName);
			// getConstructor requires a public constructor with a primitive boolean parameter; if
			// there is none, NoSuchMethodException reaches the generic catch and is wrapped.
			Constructor constructor = implementationClass.getConstructor(boolean.class);
			// Reflection unboxes the Boolean to match the primitive parameter.
			Object environment = constructor.newInstance(new Boolean(enableGenerateInMemoryRuntime));
			environments.put(name, environment);
		}
		catch (ClassNotFoundException e) {
			// the class may not be available.  Not registering it means the environment isn't supported.
		}
		catch (Exception e) {
			// any other exception isn't expected.  Just wrap/rethrow.
			throw new NdWrappedRuntimeException(NdStrings.lookup("CouldNotInstantiateEnvironment"), e);
		}
	}
	
	/**
	 * Returns whether the specified environment is supported.
	 * @return whether the specified environment is supported.
	 */
	public boolean isEnvironmentSupported(String environmentName)
	{
		// Checks the raw name with no alias mapping. For example, "webservice" reports false here,
		// while getEnvironment("webservice") still succeeds when EJB_webservice is registered.
		return environments.containsKey(environmentName);
	}

	/**
	 * Returns the specified environment.
	 * @return the specified environment; throws if the environment is not supported
	 */
	public NdDeploymentEnvironment getEnvironment(String environmentName)
	{
		// check for convenience
		if (WEB_SERVICE.equals(environmentName)) {
			// The alias is resolved first, so "webservice" becomes EJB_webservice, which none of
			// the in-memory remappings below rewrite.
			environmentName = EJB_WEB_SERVICE;
		}
		// With in-memory generation on, three names are redirected: Provider_webservice to
		// RMA_webservice, POJO_webservice to RMA_POJO_webservice, and Java to RMA_POJO_function.
		if(inMemoryDeploymentGenerationEnabled) {
			if(NdBaseObject.areIdentical(environmentName, PROVIDER_WEB_SERVICE)) {
				environmentName = RMA_WEB_SERVICE;
			} else if (NdBaseObject.areIdentical(environmentName, POJO_WEB_SERVICE)){
				environmentName = RMA_POJO_WEB_SERVICE;
			} else if(NdBaseObject.areIdentical(environmentName, JAVA)) {
				environmentName = RMA_POJO_FUNCTION;
			}
		}
		// A name that is still unregistered, such as one whose class was not found, ends in
		// NdDeploymentRuntimeException with REASON_ENVIRONMENT_NOT_SUPPORTED.
		if (environments.containsKey(environmentName)) {
			return (NdDeploymentEnvironment) environments.get(environmentName);
		}
		throw new NdDeploymentRuntimeException(new NdDeploymentException(
			NdStrings.formatOne("InvalidEnvironmentName", environmentName), NdDeploymentException.REASON_ENVIRONMENT_NOT_SUPPORTED));
	}

	/**
	 * Gets the list of all supported environments.
	 * @return list of all supported environments.
	 */
	public String[] getSupportedEnvironments()
	{
		// Returns the internal array itself, so callers must not modify it or later callers see
		// the change.
		return supportedEnvironments;
	}
	
	
	/**
	 * Chooses one product number, or another when .NET support is enabled, and checks that the
	 * product is installed. It then reads a version from the install path and reports true only
	 * for a positive version. A missing strings resource or any runtime exception leaves the
	 * result false.
	 */
	private boolean isCobolAvailable() {
		boolean result = false;
		int foundation = 11;
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			foundation = 14;
		}
		try {
			if (NdProductInfo.isInstalled(foundation)) {
				String installPath = NdProductInfo.getInstallPath(foundation);
				int section = 7;
				int version = NdProductInfo.getVersion(installPath, section);
				result = (version > 0);
			}
		}
		catch (NdStringsResourceFileNotFoundException ignore) {
		}
		catch (RuntimeException ignore) {
			
		}
		return result;
	}

	/** Gets the class loading context for this manager. */
	public NdClassLoadingContext getClassLoadingContext() {
		// The same context that loaded the environment classes in the constructor.
		return classLoadingContext;
	}

}
