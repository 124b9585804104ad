/*
 * Holds the settings of one service: its name, base file path, agent count, thread priorities,
 * timeouts, reset and class-loading policies, and the factory objects or factory arrays from which
 * the service's agents, contexts, monitors and exception multicasters are built. The constructors
 * chain into the seven-argument form, which installs default factories and policy values; the copy
 * constructor makes a new config that points at the same factory objects as the source. Static
 * helpers turn file names into absolute paths against a base path, or express one absolute path
 * relative to another. usesThreads inspects the Java class of every configured factory it checks.
 * readResource and writeResource hand the object to the default config loader or writer and
 * rethrow their reflective exceptions as NdServerRuntimeException, while useInConfig decides which
 * properties take part.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.objects.java6.JavaCompilerDefaults;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.InitialStateHolder;
import com.quarilix.server.management.config.NdServiceMgmtBeanFactory;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

public class NdServiceConfig implements Serializable, NdConfigItem {

	/**
	 * Negative sentinel values for numAgents, chosen so they cannot collide with a real agent
	 * count; setNumAgents stores them without any check.
	 */
	public static final int DYNAMIC_NUM_AGENTS = -1;
	public static final int CONTAINER_CONTROLLED_NUM_AGENTS = -2; // number of agents determined by service container

	/**
	 * Values for classLoadingContextUpdatePolicy; every constructor starts the field at NONE.
	 */
	public static final int CLASS_LOADING_CONTEXT_UPDATE_POLICY_THROW_EXCEPTION = -1;
	public static final int CLASS_LOADING_CONTEXT_UPDATE_POLICY_NONE = 0;

	/**
	 * Values for serviceInvocationsDuringResetPolicy; the seven-argument constructor defaults to
	 * ALLOW.
	 */
	public static final int INVOCATIONS_DURING_RESET_ALLOW = 0;
	public static final int INVOCATIONS_DURING_RESET_BLOCK = 1;

	/**
	 * Values for serviceResetExceptionPolicy; the seven-argument constructor defaults to REPORT.
	 */
	public static final int RESET_EXCEPTION_REPORT = 0;
	public static final int RESET_EXCEPTION_ABORT = 1;
	public static final int RESET_EXCEPTION_THROW = 2;

	/**
	 * Builds a config with one agent, named by the string NdStrings returns for the
	 * "DefaultServiceName" key.
	 */
	public NdServiceConfig() {
		this(NdStrings.getString("DefaultServiceName"), 1);
	}

	protected NdServiceConfig(String name, int numAgents) {
		this(name, null, numAgents);
	}

	protected NdServiceConfig(String name, String agentFactoryName, int numAgents) {
		this(name, agentFactoryName, null, null, null, null, numAgents);
	}

	/**
	 * The resetter, reloader, runtime-exception multicaster and thread-groups multicaster
	 * factories are always created, each with a null name. The agent factory and value mapper
	 * factories are built from whatever name is passed, null included. The executor factory and
	 * all factory arrays are not touched here and so start as null.
	 */
	protected NdServiceConfig(String name, String agentFactoryName, String valueMapperName, String clientContextName,
			String executionContextName, String dispenserStrategyName, int numAgents) {
		setName(name);
		setServiceAgentFactoryFactory(new NdServiceAgentFactoryFactory(agentFactoryName));
		setServiceAgentResetterFactory(new NdServiceAgentResetterFactory(null));
		setServiceAgentReloaderFactory(new NdServiceAgentReloaderFactory(null));
		setServiceAgentValueMapperFactory(new NdServiceAgentValueMapperFactory(valueMapperName));
		setServiceRuntimeExceptionMulticasterFactory(new NdServiceRuntimeExceptionMulticasterFactory(null));
		setServiceThreadGroupsExceptionMulticasterFactory(new NdServiceThreadGroupsExceptionMulticasterFactory(null));
		// The client context, execution context and dispenser strategy factories are only created
		// when a name is supplied; otherwise they stay null, which isThreadBased treats as "not
		// thread based".
		if (clientContextName != null)
			setServiceClientContextFactory(new NdServiceClientContextFactory(clientContextName));
		if (executionContextName != null)
			setServiceExecutionContextFactory(new NdServiceExecutionContextFactory(executionContextName));
		if (dispenserStrategyName != null)
			setServiceDispenserStrategyFactory(new NdServiceDispenserStrategyFactory(dispenserStrategyName));
		setNumAgents(numAgents);
		// Both timeouts start at zero; what zero means is left to the code that reads them.
		setServiceSessionTimeout(0);
		classLoadingContextUpdatePolicy = CLASS_LOADING_CONTEXT_UPDATE_POLICY_NONE;
		setServiceInvocationsDuringResetPolicy(INVOCATIONS_DURING_RESET_ALLOW);
		setServiceResetExceptionPolicy(RESET_EXCEPTION_REPORT);
		setServiceResetTimeout(0);
	}

	/**
	 * Copies settings from copyFrom by reference, so the new config and the source point at the
	 * same factory objects, and a change made inside one of those objects is seen through both
	 * configs.
	 */
	protected NdServiceConfig(NdServiceConfig copyFrom) {
		setName(copyFrom.getName());
		setBaseFilePath(copyFrom.getBaseFilePath());
		setServiceAgentFactoryFactory(copyFrom.getServiceAgentFactoryFactory());
		setServiceAgentResetterFactory(copyFrom.getServiceAgentResetterFactory());
		setServiceAgentReloaderFactory(copyFrom.getServiceAgentReloaderFactory());
		setServiceAgentValueMapperFactory(copyFrom.getServiceAgentValueMapperFactory());
		setServiceRuntimeExceptionMulticasterFactory(copyFrom.getServiceRuntimeExceptionMulticasterFactory());
		setServiceThreadGroupsExceptionMulticasterFactory(copyFrom.getServiceThreadGroupsExceptionMulticasterFactory());
		setServiceClientContextFactory(copyFrom.getServiceClientContextFactory());
		setServiceExecutionContextFactory(copyFrom.getServiceExecutionContextFactory());
		setServiceDispenserStrategyFactory(copyFrom.getServiceDispenserStrategyFactory());
		setNumAgents(copyFrom.getNumAgents());
		setServiceSessionTimeout(copyFrom.getServiceSessionTimeout());
		// The class-loading policy is set to NONE here rather than read from copyFrom.
		classLoadingContextUpdatePolicy = CLASS_LOADING_CONTEXT_UPDATE_POLICY_NONE;
		setServiceInvocationsDuringResetPolicy(copyFrom.getServiceInvocationsDuringResetPolicy());
		setServiceResetExceptionPolicy(copyFrom.getServiceResetExceptionPolicy());
		setServiceResetTimeout(copyFrom.getServiceResetTimeout());
	}

	/**
	 * Resolves fileName to an absolute, canonical path. Absolute names are kept as they are, and
	 * relative names are joined to baseFilePath, or to the "user.dir" system property when
	 * baseFilePath is null. Example: fileName "conf/a.xml" with baseFilePath "/srv/app" gives
	 * "/srv/app/conf/a.xml". A null fileName skips the joining step.
	 */
	public static String createAbsoluteFileName(String fileName, String baseFilePath) {
		String path = new String();
		if (fileName != null) {
			if (new File(fileName).isAbsolute())
				path = fileName;
			else {
				if (baseFilePath != null) {
					String basePath = baseFilePath;
					// The separator is added only when it is missing, so "/srv/app" and
					// "/srv/app/" give the same result.
					if (!baseFilePath.endsWith(File.separator))
						basePath = basePath + File.separator;
					path = basePath + fileName;
				} else
					path = NdSystemProperties.getSystemProperty("user.dir") + File.separator + fileName;
			}
		}
		// getCanonicalPath folds "." and ".." segments into the path. If it throws, the path is
		// returned as it was joined, without normalising.
		try {
			// normalize path
			path = (new File(path).getCanonicalPath());
		} catch (Exception ignoreForNow) {
		}
		return path;
	}

	/**
	 * Returns fileName expressed relative to the directory baseFilePath, or null when either path
	 * is not absolute or the two paths have different roots. Example: base "/a/b/c" and file
	 * "/a/d/e.txt" split into [a,b,c] and [a,d,e.txt]; the shared "a" is stripped, the two
	 * remaining base segments each become "..", and then d and e.txt are appended, giving
	 * "../../d/e.txt".
	 */
	public static String createRelativePath(String baseFilePath, String fileName) {
		File baseFile = new File(baseFilePath);
		File file = new File(fileName);
		if (baseFile.isAbsolute() == false || file.isAbsolute() == false)
			return (null);

		LinkedList basePath = new LinkedList();
		LinkedList path = new LinkedList();
		// collectPathSegments fills each list and returns the path's root File. Roots are compared
		// with File.equals, so two paths on different roots, such as different Windows drive
		// letters, give null.
		if (!collectPathSegments(baseFile, basePath).equals(collectPathSegments(file, path)))
			return (null);

		stripCommonPrefix(basePath, path);
		// file is reused as the result, built up one segment at a time. Starting from null makes
		// the first segment produce a relative File rather than one anchored at the root.
		file = null;
		String initialSegment = ".";
		while (basePath.size() > 0) {
			// Each remaining base segment adds one ".." step, except a "." segment.
			if (!initialSegment.equals((String) basePath.removeFirst()))
				file = resolveFile(file, "..");
		}
		while (path.size() > 0)
			file = resolveFile(file, (String) path.removeFirst());
		// A null result means both paths reduced to the same segments, so the relative path is the
		// empty string.
		return (file == null) ? "" : file.getPath();
	}

	/**
	 * Starts a new relative File from the first segment, then nests each later segment under the
	 * File built so far.
	 */
	private static File resolveFile(File f, String segment) {
		return (f == null) ? new File(segment) : new File(f, segment);
	}

	/**
	 * Removes equal leading segments from both lists in step, recursing once per shared segment.
	 * Comparison uses String.equals, so it is case-sensitive even on file systems that are not.
	 */
	private static void stripCommonPrefix(LinkedList baseSegments, LinkedList pathSegments) {
		if (baseSegments.size() > 0 && pathSegments.size() > 0 && ((String) baseSegments.getFirst()).equals((String) pathSegments.getFirst())) {
			baseSegments.removeFirst();
			pathSegments.removeFirst();
			stripCommonPrefix(baseSegments, pathSegments);
		}
	}

	/**
	 * Walks from the leaf up to the root through getParent, pushing each name onto the front of
	 * segments, and returns the root once there is no parent. "." is skipped, and a name followed
	 * by ".." cancels that "..". Example: "/a/b/../c" gives c, then "..", then b removes the "..",
	 * then a, leaving [a,c] with root "/".
	 */
	private static File collectPathSegments(File f, LinkedList segments) {
		String pathSegment = "..";
		String parentName = f.getParent();
		if (parentName == null)
			return (f);
		File parent = new File(parentName);
		String name = f.getName();
		String initialSegment = ".";
		if (initialSegment.equals(name))
			return (collectPathSegments(parent, segments));
		if (!pathSegment.equals(name) && segments.size() > 0 && pathSegment.equals((String) segments.getFirst()))
			segments.removeFirst();
		else
			segments.addFirst(name);
		return (collectPathSegments(parent, segments));
	}

	/**
	 * Returns null when the agent factory factory has no initial-state loader factory. Otherwise
	 * it creates a loader for this config and wraps that loader's session state, together with the
	 * factory's cloning flag, in an InitialStateHolder. getServiceAgentFactoryFactory must not
	 * return null, or the call fails with a NullPointerException.
	 */
	public static InitialStateHolder createServiceSessionInitialStateProviderFactory(NdServiceConfig serviceConfig) {
		InitialStateHolder ssisp = null;
		NdServiceSessionInitialStateLoaderFactory iSsisslf = serviceConfig.getServiceAgentFactoryFactory().getServiceSessionInitialStateLoaderFactory();
		if (iSsisslf != null) {
			NdServiceSessionStateLoader iSsissl = iSsisslf.newServiceSessionStateLoader(serviceConfig);
			ssisp = new InitialStateHolder(iSsissl.getSessionState(), iSsisslf.isCloningEnabled());
		}
		return (ssisp);
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getBaseFilePath() {
		return baseFilePath;
	}

	public void setBaseFilePath(String value) {
		baseFilePath = value;
	}

	public NdServiceAgentFactoryFactory getServiceAgentFactoryFactory() {
		return serviceAgentFactoryFactory;
	}

	public void setServiceAgentFactoryFactory(NdServiceAgentFactoryFactory value) {
		serviceAgentFactoryFactory = value;
	}

	public NdServiceAgentResetterFactory getServiceAgentResetterFactory() {
		return serviceAgentResetterFactory;
	}

	public void setServiceAgentResetterFactory(NdServiceAgentResetterFactory value) {
		serviceAgentResetterFactory = value;
	}

	public NdServiceAgentReloaderFactory getServiceAgentReloaderFactory() {
		return serviceAgentReloaderFactory;
	}

	public void setServiceAgentReloaderFactory(NdServiceAgentReloaderFactory value) {
		serviceAgentReloaderFactory = value;
	}

	public NdServiceAgentValueMapperFactory getServiceAgentValueMapperFactory() {
		return serviceAgentValueMapperFactory;
	}

	public void setServiceAgentValueMapperFactory(NdServiceAgentValueMapperFactory value) {
		serviceAgentValueMapperFactory = value;
	}

	public NdServiceClientContextFactory getServiceClientContextFactory() {
		return serviceClientContextFactory;
	}

	public void setServiceClientContextFactory(NdServiceClientContextFactory value) {
		serviceClientContextFactory = value;
	}

	public NdServiceExecutionContextFactory getServiceExecutionContextFactory() {
		return serviceExecutionContextFactory;
	}

	public void setServiceExecutionContextFactory(NdServiceExecutionContextFactory value) {
		serviceExecutionContextFactory = value;
	}

	public NdServiceDispenserStrategyFactory getServiceDispenserStrategyFactory() {
		return serviceDispenserStrategyFactory;
	}

	public void setServiceDispenserStrategyFactory(NdServiceDispenserStrategyFactory value) {
		serviceDispenserStrategyFactory = value;
	}

	public NdServiceExecutorFactory getServiceExecutorFactory() {
		return serviceExecutorFactory;
	}

	public void setServiceExecutorFactory(NdServiceExecutorFactory value) {
		serviceExecutorFactory = value;
	}

	public NdServiceRuntimeExceptionMulticasterFactory getServiceRuntimeExceptionMulticasterFactory() {
		return serviceRuntimeExceptionMulticasterFactory;
	}

	public void setServiceRuntimeExceptionMulticasterFactory(NdServiceRuntimeExceptionMulticasterFactory value) {
		serviceRuntimeExceptionMulticasterFactory = value;
	}

	public NdServiceThreadGroupsExceptionMulticasterFactory getServiceThreadGroupsExceptionMulticasterFactory() {
		return serviceThreadGroupsExceptionMulticasterFactory;
	}

	public void setServiceThreadGroupsExceptionMulticasterFactory(NdServiceThreadGroupsExceptionMulticasterFactory value) {
		serviceThreadGroupsExceptionMulticasterFactory = value;
	}

	public int getNumAgents() {
		return numAgents;
	}

	public void setNumAgents(int value) {
		numAgents = value;
	}

	public int getServiceThreadGroupMaxPriority() {
		return serviceThreadGroupMaxPriority;
	}

	public void setServiceThreadGroupMaxPriority(int value) {
		serviceThreadGroupMaxPriority = value;
	}

	public int getServiceMonitorThreadGroupMaxPriority() {
		return serviceMonitorThreadGroupMaxPriority;
	}

	public void setServiceMonitorThreadGroupMaxPriority(int value) {
		serviceMonitorThreadGroupMaxPriority = value;
	}

	/**
	 * Reads from the existing array without growing it; a null array or an out-of-range index
	 * makes the call throw. The other indexed getters and setters below follow the same rule for
	 * their own arrays.
	 */
	public NdServiceSupportFactory getServiceSupportFactory(int index) {
		return serviceSupportFactories[index];
	}

	public void setServiceSupportFactory(int index, NdServiceSupportFactory ssFactory) {
		serviceSupportFactories[index] = ssFactory;
	}

	public NdServiceSupportFactory[] getServiceSupportFactory() {
		return serviceSupportFactories;
	}

	/**
	 * Stores the caller's array itself, so later writes the caller makes to that array change this
	 * config too.
	 */
	public void setServiceSupportFactory(NdServiceSupportFactory[] ssFactories) {
		serviceSupportFactories = ssFactories;
	}

	public NdServiceMonitorFactory getServiceMonitorFactory(int index) {
		return serviceMonitorFactories[index];
	}

	public void setServiceMonitorFactory(int index, NdServiceMonitorFactory smFactory) {
		serviceMonitorFactories[index] = smFactory;
	}

	public NdServiceMonitorFactory[] getServiceMonitorFactory() {
		return serviceMonitorFactories;
	}

	public void setServiceMonitorFactory(NdServiceMonitorFactory[] smFactories) {
		serviceMonitorFactories = smFactories;
	}

	public NdServiceExceptionMonitorFactory getServiceExceptionMonitorFactory(int index) {
		return serviceExceptionMonitorFactories[index];
	}

	public void setServiceExceptionMonitorFactory(int index, NdServiceExceptionMonitorFactory esmFactory) {
		serviceExceptionMonitorFactories[index] = esmFactory;
	}

	public NdServiceExceptionMonitorFactory[] getServiceExceptionMonitorFactory() {
		return serviceExceptionMonitorFactories;
	}

	public void setServiceExceptionMonitorFactory(NdServiceExceptionMonitorFactory[] esmFactories) {
		serviceExceptionMonitorFactories = esmFactories;
	}

	public void setServiceMgmtBeanFactory(NdServiceMgmtBeanFactory mbFactory) {
		serviceMgmtBeanFactory = mbFactory;
	}

	public NdServiceMgmtBeanFactory getServiceMgmtBeanFactory() {
		return serviceMgmtBeanFactory;
	}

	public NdServiceSessionManagerMonitorFactory getServiceSessionManagerMonitorFactory(int index) {
		return serviceSessionManagerMonitorFactories[index];
	}

	public void setServiceSessionManagerMonitorFactory(int index, NdServiceSessionManagerMonitorFactory ssmmFactory) {
		serviceSessionManagerMonitorFactories[index] = ssmmFactory;
	}

	public NdServiceSessionManagerMonitorFactory[] getServiceSessionManagerMonitorFactory() {
		return serviceSessionManagerMonitorFactories;
	}

	public void setServiceSessionManagerMonitorFactory(NdServiceSessionManagerMonitorFactory[] ssmmFactories) {
		serviceSessionManagerMonitorFactories = ssmmFactories;
	}

	public NdServiceSessionMonitorFactory getServiceSessionMonitorFactory(int index) {
		return serviceSessionMonitorFactories[index];
	}

	public void setServiceSessionMonitorFactory(int index, NdServiceSessionMonitorFactory ssmFactory) {
		serviceSessionMonitorFactories[index] = ssmFactory;
	}

	public NdServiceSessionMonitorFactory[] getServiceSessionMonitorFactory() {
		return serviceSessionMonitorFactories;
	}

	public void setServiceSessionMonitorFactory(NdServiceSessionMonitorFactory[] ssmFactories) {
		serviceSessionMonitorFactories = ssmFactories;
	}

	public NdServiceUserDefinedEventMonitorFactory getServiceUserDefinedEventMonitorFactory(int index) {
		return serviceUserDefinedEventMonitorFactories[index];
	}

	public void setServiceUserDefinedEventMonitorFactory(int index, NdServiceUserDefinedEventMonitorFactory udemFactory) {
		serviceUserDefinedEventMonitorFactories[index] = udemFactory;
	}

	public NdServiceUserDefinedEventMonitorFactory[] getServiceUserDefinedEventMonitorFactory() {
		return serviceUserDefinedEventMonitorFactories;
	}

	public void setServiceUserDefinedEventMonitorFactory(NdServiceUserDefinedEventMonitorFactory[] udemFactories) {
		serviceUserDefinedEventMonitorFactories = udemFactories;
	}

	public NdServiceAgentMonitorFactory getServiceAgentMonitorFactory(int index) {
		return serviceAgentMonitorFactories[index];
	}

	public void setServiceAgentMonitorFactory(int index, NdServiceAgentMonitorFactory amFactory) {
		serviceAgentMonitorFactories[index] = amFactory;
	}

	public NdServiceAgentMonitorFactory[] getServiceAgentMonitorFactory() {
		return serviceAgentMonitorFactories;
	}

	public void setServiceAgentMonitorFactory(NdServiceAgentMonitorFactory[] amFactories) {
		serviceAgentMonitorFactories = amFactories;
	}

	public NdServiceQuestionsMonitorFactory getServiceQuestionsMonitorFactory(int index) {
		return serviceQuestionsMonitorFactories[index];
	}

	public void setServiceQuestionsMonitorFactory(int index, NdServiceQuestionsMonitorFactory qmFactory) {
		serviceQuestionsMonitorFactories[index] = qmFactory;
	}

	public NdServiceQuestionsMonitorFactory[] getServiceQuestionsMonitorFactory() {
		return serviceQuestionsMonitorFactories;
	}

	public void setServiceQuestionsMonitorFactory(NdServiceQuestionsMonitorFactory[] qmFactories) {
		serviceQuestionsMonitorFactories = qmFactories;
	}

	public NdServiceAgentFactoryChangeMonitorFactory getServiceAgentFactoryChangeMonitorFactory() {
		return serviceAgentFactoryChangeMonitorFactory;
	}

	public void setServiceAgentFactoryChangeMonitorFactory(NdServiceAgentFactoryChangeMonitorFactory values) {
		serviceAgentFactoryChangeMonitorFactory = values;
	}

	/**
	 * Tri-state setting: a null Boolean means "never set" and falls back to
	 * useDeploymentClassLoadingContextDefault, which is false until
	 * useDeploymentClassLoadingContextDefault(boolean) is called.
	 */
	public boolean getUseDeploymentClassLoadingContext() {
		boolean result = useDeploymentClassLoadingContextDefault;
		if (useDeploymentClassLoadingContext != null)
			result = (useDeploymentClassLoadingContext).booleanValue();
		return (result);
	}

	public void setUseDeploymentClassLoadingContext(boolean value) {
		// Once a value is set there is no way back to "unset" through this class, and useInConfig
		// will include the property from then on.
		useDeploymentClassLoadingContext = new Boolean(value);
	}

	/**
	 * Changes only the fallback value; a value stored through setUseDeploymentClassLoadingContext
	 * still takes precedence.
	 */
	public void useDeploymentClassLoadingContextDefault(boolean value) {
		useDeploymentClassLoadingContextDefault = value;
	}

	public void setClassLoadingContextUpdatePolicy(int value) {
		classLoadingContextUpdatePolicy = value;
	}

	public int getClassLoadingContextUpdatePolicy() {
		return (classLoadingContextUpdatePolicy);
	}

	public int getServiceInvocationsDuringResetPolicy() {
		return serviceInvocationsDuringResetPolicy;
	}

	public void setServiceInvocationsDuringResetPolicy(int value) {
		serviceInvocationsDuringResetPolicy = value;
	}

	public int getServiceResetExceptionPolicy() {
		return serviceResetExceptionPolicy;
	}

	public void setServiceResetExceptionPolicy(int value) {
		serviceResetExceptionPolicy = value;
	}

	public long getServiceResetTimeout() {
		return serviceResetTimeout;
	}

	public void setServiceResetTimeout(long value) {
		serviceResetTimeout = value;
	}

	/**
	 * A null factory counts as not thread based. Otherwise the factory's Java class is tested with
	 * NdBaseObject.isAssignableFrom against both Thread and NdRunnableStoppable, and a match with
	 * either makes it thread based.
	 */
	private boolean isThreadBased(NdFactory factory) {
		boolean result = false;
		if (factory != null) {
			Class factoryClass = factory.getJavaClass();
			if (NdBaseObject.isAssignableFrom(Thread.class, factoryClass) || NdBaseObject.isAssignableFrom(NdRunnableStoppable.class, factoryClass))
				result = true;
		}
		return (result);
	}

	/**
	 * A null array counts as empty, so the loops in usesThreads end at once. Only the upper bound
	 * is checked, because every caller counts up from zero.
	 */
	private boolean isIndexInRange(Object[] array, int index) {
		return (array != null && index < array.length);
	}

	/**
	 * Returns true as soon as one checked factory is thread based. It tests the ten single
	 * factories first and then walks seven factory arrays, skipping null entries through
	 * isThreadBased.
	 */
	public boolean usesThreads() {
		if (isThreadBased(getServiceAgentFactoryFactory()))
			return (true);
		if (isThreadBased(getServiceAgentResetterFactory()))
			return (true);
		if (isThreadBased(getServiceAgentReloaderFactory()))
			return (true);
		if (isThreadBased(getServiceAgentValueMapperFactory()))
			return (true);
		if (isThreadBased(getServiceClientContextFactory()))
			return (true);
		if (isThreadBased(getServiceExecutionContextFactory()))
			return (true);
		if (isThreadBased(getServiceDispenserStrategyFactory()))
			return (true);
		if (isThreadBased(getServiceExecutorFactory()))
			return (true);
		if (isThreadBased(getServiceRuntimeExceptionMulticasterFactory()))
			return (true);
		if (isThreadBased(getServiceThreadGroupsExceptionMulticasterFactory()))
			return (true);

		NdServiceSupportFactory[] sssFactories = getServiceSupportFactory();
		for (int iSssf = 0; isIndexInRange(sssFactories, iSssf); iSssf++)
			if (isThreadBased(sssFactories[iSssf]))
				return (true);
		NdServiceMonitorFactory[] smFactories = getServiceMonitorFactory();
		for (int iSmf = 0; isIndexInRange(smFactories, iSmf); iSmf++)
			if (isThreadBased(smFactories[iSmf]))
				return (true);
		NdServiceSessionManagerMonitorFactory[] ssmFactories = getServiceSessionManagerMonitorFactory();
		for (int iSsmf = 0; isIndexInRange(ssmFactories, iSsmf); iSsmf++)
			if (isThreadBased(ssmFactories[iSsmf]))
				return (true);
		NdServiceSessionMonitorFactory[] ssMFactories = getServiceSessionMonitorFactory();
		for (int iSsmf = 0; isIndexInRange(ssMFactories, iSsmf); iSsmf++)
			if (isThreadBased(ssMFactories[iSsmf]))
				return (true);
		NdServiceUserDefinedEventMonitorFactory[] udemFactories = getServiceUserDefinedEventMonitorFactory();
		for (int iUdemf = 0; isIndexInRange(udemFactories, iUdemf); iUdemf++)
			if (isThreadBased(udemFactories[iUdemf]))
				return (true);
		NdServiceAgentMonitorFactory[] amFactories = getServiceAgentMonitorFactory();
		for (int iAmf = 0; isIndexInRange(amFactories, iAmf); iAmf++)
			if (isThreadBased(amFactories[iAmf]))
				return (true);
		NdServiceQuestionsMonitorFactory[] qmFactories = getServiceQuestionsMonitorFactory();
		for (int iQmf = 0; isIndexInRange(qmFactories, iQmf); iQmf++)
			if (isThreadBased(qmFactories[iQmf]))
				return (true);

		return (false);
	}

	public long getServiceSessionTimeout() {
		return serviceSessionTimeout;
	}

	public void setServiceSessionTimeout(long value) {
		serviceSessionTimeout = value;
	}

	public NdConfigOption getConfigOption(int index) {
		return configOptions[index];
	}

	public void setConfigOption(int index, NdConfigOption configOption) {
		configOptions[index] = configOption;
	}

	public NdConfigOption[] getConfigOption() {
		return configOptions;
	}

	public void setConfigOption(NdConfigOption[] value) {
		configOptions = value;
	}

	public void setServiceCodeGeneratorConfig(NdServiceCodeGeneratorConfig config) {
		serviceCodeGeneratorConfig = config;
	}

	public NdServiceCodeGeneratorConfig getServiceCodeGeneratorConfig() {
		return serviceCodeGeneratorConfig;
	}

	/**
	 * A null Integer means "not set", and each call then falls back to
	 * JavaCompilerDefaults.getDefaultSelectOrder().
	 */
	public int getJavaCompilerSelectOrder() {
		int result;
		if (javaCompilerSelectOrder != null)
			result = (javaCompilerSelectOrder).intValue();
		else
			result = JavaCompilerDefaults.getDefaultSelectOrder();
		return (result);
	}

	public void setJavaCompilerSelectOrder(int value) {
		javaCompilerSelectOrder = new Integer(value);
	}

	public void specifyServer(NdServer server) {
	}

	/**
	 * The default loader fills this object's properties from the resource. The five checked
	 * reflective exceptions are wrapped in the unchecked NdServerRuntimeException, so callers do
	 * not have to declare them.
	 */
	public void readResource(NdDynObjObject resource) {
		try {
			NdServerConfigLoader loader = NdServerConfigLoader.getDefaultServerConfigLoader();
			loader.readResource(this, resource);
		} catch (InvocationTargetException caught) {
			throw (new NdServerRuntimeException(caught));
		} catch (IllegalAccessException caught) {
			throw (new NdServerRuntimeException(caught));
		} catch (InstantiationException caught) {
			throw (new NdServerRuntimeException(caught));
		} catch (IntrospectionException caught) {
			throw (new NdServerRuntimeException(caught));
		} catch (ClassNotFoundException caught) {
			throw (new NdServerRuntimeException(caught));
		}
	}

  /**
   * Builds a resource from this object's properties with the default writer, wrapping the same
   * five checked exceptions as readResource. A writer exception means no resource is returned,
   * only the thrown NdServerRuntimeException.
   */
  @Override
  public NdDynObjObject writeResource() {
    NdDynObjObject resource = null;

    try {
			NdServerConfigWriter writer = NdServerConfigWriter.getDefaultServerConfigWriter();
			resource = writer.writeResource(this);
    } catch (InvocationTargetException caught) {
      throw (new NdServerRuntimeException(caught));
    } catch (IllegalAccessException caught) {
      throw (new NdServerRuntimeException(caught));
    } catch (InstantiationException caught) {
      throw (new NdServerRuntimeException(caught));
    } catch (IntrospectionException caught) {
      throw (new NdServerRuntimeException(caught));
    } catch (ClassNotFoundException caught) {
      throw (new NdServerRuntimeException(caught));
    }

    return resource;
  }

  /**
   * configOption and baseFilePath are always left out, and the two optional properties take part
   * only after they have been set explicitly, so their defaults are not stored. Any other name
   * returns true. Names must match exactly, and a null propertyName throws a NullPointerException.
   */
  public boolean useInConfig(String propertyName) {
		boolean result = true;
		if (propertyName.equals("configOption"))
			result = false;
		else if (propertyName.equals("baseFilePath"))
			result = false;
		else if (propertyName.equals("useDeploymentClassLoadingContext"))
			result = (useDeploymentClassLoadingContext != null);
		else if (propertyName.equals("javaCompilerSelectOrder"))
			result = (javaCompilerSelectOrder != null);
		return (result);
	}

	private String name;
	private String baseFilePath;
	private NdServiceAgentFactoryFactory serviceAgentFactoryFactory;
	private NdServiceAgentResetterFactory serviceAgentResetterFactory;
	private NdServiceAgentReloaderFactory serviceAgentReloaderFactory;
	private NdServiceAgentValueMapperFactory serviceAgentValueMapperFactory;
	private NdServiceClientContextFactory serviceClientContextFactory;
	private NdServiceExecutionContextFactory serviceExecutionContextFactory;
	private NdServiceDispenserStrategyFactory serviceDispenserStrategyFactory;
	private NdServiceExecutorFactory serviceExecutorFactory;
	private NdServiceRuntimeExceptionMulticasterFactory serviceRuntimeExceptionMulticasterFactory;
	private NdServiceThreadGroupsExceptionMulticasterFactory serviceThreadGroupsExceptionMulticasterFactory;
	private NdServiceSupportFactory[] serviceSupportFactories;
	private NdServiceMonitorFactory[] serviceMonitorFactories;
	private NdServiceMgmtBeanFactory serviceMgmtBeanFactory;
	private NdServiceExceptionMonitorFactory[] serviceExceptionMonitorFactories;
	private NdServiceSessionManagerMonitorFactory[] serviceSessionManagerMonitorFactories;
	private NdServiceSessionMonitorFactory[] serviceSessionMonitorFactories;
	private NdServiceUserDefinedEventMonitorFactory[] serviceUserDefinedEventMonitorFactories;
	private NdServiceAgentMonitorFactory[] serviceAgentMonitorFactories;
	private NdServiceQuestionsMonitorFactory[] serviceQuestionsMonitorFactories;
	private NdServiceAgentFactoryChangeMonitorFactory serviceAgentFactoryChangeMonitorFactory;
	/**
	 * Either a real agent count or one of the negative constants DYNAMIC_NUM_AGENTS and
	 * CONTAINER_CONTROLLED_NUM_AGENTS.
	 */
	private int numAgents;
	/**
	 * MAX_PRIORITY is a static constant reached through an instance, so both priority fields start
	 * at Thread.MAX_PRIORITY whichever thread creates the config.
	 */
	private int serviceThreadGroupMaxPriority = Thread.currentThread().MAX_PRIORITY;
	private int serviceMonitorThreadGroupMaxPriority = Thread.currentThread().MAX_PRIORITY;
  private long serviceSessionTimeout = 0;
	private NdConfigOption[] configOptions;
	/**
	 * Null means "not set"; see getUseDeploymentClassLoadingContext and useInConfig.
	 */
	private Boolean useDeploymentClassLoadingContext;
	private boolean useDeploymentClassLoadingContextDefault;
	private int classLoadingContextUpdatePolicy;
	private int serviceInvocationsDuringResetPolicy;
	private int serviceResetExceptionPolicy;
	private long serviceResetTimeout;
	private NdServiceCodeGeneratorConfig serviceCodeGeneratorConfig;
	/**
	 * Null means "not set", so getJavaCompilerSelectOrder uses the compiler default and
	 * useInConfig leaves this property out.
	 */
	private Integer javaCompilerSelectOrder;
}
