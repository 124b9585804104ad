/*
 * Holds behaviour shared by the J2EE deployment environments: finding the vendor folder that holds
 * the dynamic configurations, and setting defaults for the deployment manager and remote debugging
 * that depend on the vendor. createSystemEnvironmentSettings resolves the requested vendor to an
 * existing folder, following the vendors.map rename chain if needed. It stores the result in
 * vendorMappedName and loads configurations from that folder; getVendorMappedName returns null
 * until this has run. The static helpers at the end choose protocols, ports and context factories
 * by substring-matching the system definition's vendor, and both defaults classes rely on them.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.persistence.NdDynamicConfigLoader;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.server.qdeployer.vendormapping.NdFolderMapping;
import com.quarilix.server.qdeployer.vendormapping.NdVendorFolderMappingConfigLoader;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared base class for the different deployment environments in the J2EE group.
 * 
 */

public abstract class NdJ2EEDeploymentEnvironment extends NdDeploymentEnvironmentImpl {

	private static final String RMI_CONTEXT_FACTORY_CLASS = "com.sun.jndi.rmi.registry.RegistryContextFactory";

	private static final String WEBLOGIC_VENDOR = "WebLogic";

	private static final String JBOSS_VENDOR = "JBoss";

	/**
	 * Protocols offered when the vendor contains "WebLogic"; all other vendors get only "rmi".
	 */
	public static final String VALID_WEBLOGIC_PROTOCOLS[] = {"rmi", "t3"};

	protected NdJ2EEDeploymentEnvironment(String id) {
		super(id);
	}

	protected NdJ2EEDeploymentEnvironment(String id, boolean inMemory) {
		super(id, inMemory);
	}

	@Override
	public NdSystemEnvironmentSettings createSystemEnvironmentSettings(NdDeploymentEnvironmentMgr deploymentEnvironmentMgr, NdDeploymentConstants.ServerType serverType, String vendor) throws NdConfigurationException {
		NdDynamicConfigLoader dynamicConfigLoader = new NdDynamicConfigLoader(this, serverType);
		// The mapped name is kept on the instance for getVendorMappedName. It is null when no
		// folder or mapping resolves.
		vendorMappedName = resolveVendorMappedName(dynamicConfigLoader, vendor);
		return new NdSystemEnvironmentSettings(deploymentEnvironmentMgr, null, null, dynamicConfigLoader.loadConfigs(vendorMappedName));
	}

	@Override
	public String getVendorMappedName() {
		return vendorMappedName;
	}

	/**
	 * Places the loader's vendors directory path under the first external template resource
	 * directory. For example, root "tpl" and loader path "vendors" give "tpl/vendors".
	 */
	private File resolveVendorsDirectory(NdDynamicConfigLoader dynamicConfigLoader) {
		File vendorsDirectory = dynamicConfigLoader.getVendorsDirectory();
		String templatesDirRoot = null;
		String templateExternalResourceDirs[] = NdQDeployerTemplateLoader.getTemplateExternalResourceDirs();
		templatesDirRoot = templateExternalResourceDirs[0];
		if (templateExternalResourceDirs.length > 1) {
			for (int i = 1; i < templateExternalResourceDirs.length; i++) {
				if (i == 0)
					templatesDirRoot += File.separatorChar + templateExternalResourceDirs[i];
			}

		}
		vendorsDirectory = new File(templatesDirRoot, vendorsDirectory.getPath());
		return vendorsDirectory;
	}

	private String resolveVendorMappedName(NdDynamicConfigLoader dynamicConfigLoader, String vendor) {
		String mappedName = null;
		File vendorsDirectory = resolveVendorsDirectory(dynamicConfigLoader);
		// A folder named exactly like the vendor wins, and the map is not read at all.
		if ((new File(vendorsDirectory, vendor)).exists())
			return vendor;
		File vendorsMapFile = new File(vendorsDirectory, "vendors.map");
		// If there is neither a vendor folder nor a map, an unchecked exception is thrown whose
		// message names the vendor and the directory.
		if (!vendorsMapFile.exists())
			throw new NdWrappedRuntimeException(NdStrings.formatTwo("FoundNeitherVendorNorMap", vendor, vendorsDirectory.getPath()), (Throwable) null);
		String vendorsMapFilePath = vendorsMapFile.getPath();
		NdVendorFolderMappingConfigLoader folderMappingConfigLoader = NdVendorFolderMappingConfigLoader.getDefaultVendorFolderMappingConfigLoader();
		NdFolderMapping folderMappings[] = folderMappingConfigLoader.load(vendorsMapFilePath).getFolderMapping();
		// A map with no mappings is treated as empty, which makes the loop below return null.
		if (folderMappings == null)
			folderMappings = new NdFolderMapping[0];
		String keyVendor = vendor;
		// Every name tried is recorded so that a cycle in the map ends the search instead of
		// looping forever.
		Set<String> visitedNames = new HashSet<String>();
		visitedNames.add(keyVendor);
		// follow the old-name to new-name chain until an existing vendor folder is found
		while (true)  {
			for (int i = 0; i < folderMappings.length; i++) {
				// The first mapping whose old name equals the current key, case-sensitively, is
				// used.
				if (folderMappings[i].getOldName().equals(keyVendor)) {
					mappedName = folderMappings[i].getNewName();
					break;
				}
			}
			// No mapping for the current name means the vendor cannot be resolved.
			if (mappedName == null)
				return null;
			// For example, with A->B and B->C where only folder C exists: A maps to B, which is
			// missing, so B becomes the key; B maps to C, which exists, so C is returned.
			if ((new File(vendorsDirectory, mappedName)).exists()) {
				return mappedName;
			} else {
				keyVendor = mappedName;
				mappedName = null;
				// For example, with A->B and B->A and neither folder present: B is added, then A
				// is already recorded, so null is returned.
				if (!visitedNames.add(keyVendor))
					return null;
				continue;
			}
		}
	}

	@Override
	public boolean getUseDeploymentClassLoadingContext() {
		return true;
	}

	@Override
	public boolean getLoadsConfigurationsFromResources() {
		return true;
	}

	@Override
	public NdConfigDefinitionDefaults getDeploymentManagerDefaults() {
		return DEPLOYMENT_MANAGER_DEFAULTS;
	}

	@Override
	public NdConfigDefinitionDefaults getRemoteDebuggingDefaults() {
		return REMOTE_DEBUGGING_DEFAULTS;
	}

	/**
	 * Shared by every J2EE environment instance; these objects hold no per-instance state.
	 */
	protected static final NdConfigDefinitionDefaults DEPLOYMENT_MANAGER_DEFAULTS = new J2EEManagerDefaults();

	protected static final NdConfigDefinitionDefaults REMOTE_DEBUGGING_DEFAULTS = new J2EERemoteDebuggingDefaults();

	private String vendorMappedName;

	static final String VENDOR_MAP_FILE_NAME = "vendors.map";

	protected static class J2EEManagerDefaults extends NdConfigDefinitionDefaultsImpl {

		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String defaultValue;
			// The protocol and port defaults come from the vendor helpers below. monitorChanges
			// defaults to "true" and is also the only valid value.
			if ("connectionProtocol".equals(name))
				defaultValue = NdJ2EEDeploymentEnvironment.getDefaultConnectionProtocol(dmDefaultsContext);
			else if ("connectionPort".equals(name))
				defaultValue = NdJ2EEDeploymentEnvironment.getDefaultConnectionPort(dmDefaultsContext);
			else if ("rmiContextFactory".equals(name)) {
				// WebLogic systems default to the RMI registry context factory; other vendors use
				// the base default.
				if (NdJ2EEDeploymentEnvironment.isVendorMatching(dmDefaultsContext, "WebLogic"))
					defaultValue = "com.sun.jndi.rmi.registry.RegistryContextFactory";
				else
					defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			} else if ("monitorChanges".equals(name))
				defaultValue = Boolean.TRUE.toString();
			else
				defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			return defaultValue;
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			if ("connectionProtocol".equals(name))
				validValues = NdJ2EEDeploymentEnvironment.getValidConnectionProtocols(dmDefaultsContext);
			else
				if ("monitorChanges".equals(name))
					validValues = new String[]{ Boolean.TRUE.toString() };
				else
					validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}
	}

	protected static class J2EERemoteDebuggingDefaults extends NdConfigDefinitionDefaultsImpl {

		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String defaultValue;
			// Mirrors the manager defaults for the "debug." settings. The context factory is
			// overridden only for WebLogic, and every other case falls to the base.
			if ("debug.connectionProtocol".equals(name))
				defaultValue = NdJ2EEDeploymentEnvironment.getDefaultConnectionProtocol(dmDefaultsContext);
			else
				if ("debug.connectionPort".equals(name))
					defaultValue = NdJ2EEDeploymentEnvironment.getDefaultConnectionPort(dmDefaultsContext);
				else
					if ("debug.contextFactoryClass".equals(name) && NdJ2EEDeploymentEnvironment.isVendorMatching(dmDefaultsContext, "WebLogic"))
						defaultValue = "com.sun.jndi.rmi.registry.RegistryContextFactory";
					else
						defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			return defaultValue;
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			if ("debug.connectionProtocol".equals(name))
				validValues = NdJ2EEDeploymentEnvironment.getValidConnectionProtocols(dmDefaultsContext);
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}
	}

	/**
	 * Matching is a case-sensitive substring test, so "WebLogic10" matches "WebLogic" but
	 * "weblogic" does not. A null vendor never matches. The context must be an
	 * NdDeploymentConfigDefaultsContext that has a system definition.
	 */
	static boolean isVendorMatching(NdConfigDefaultsContext dmDefaultsContext, String vendor) {
		NdDeploymentConfigDefaultsContext jDefaultsContext = (NdDeploymentConfigDefaultsContext) dmDefaultsContext;
		String currentVendor = jDefaultsContext.getSystemDefinition().getVendor();
		if (currentVendor == null)
			return false;
		else
			return currentVendor.indexOf(vendor) >= 0;
	}

	/**
	 * Ignores the context and always returns "rmi", which appears in the valid protocol list for
	 * every vendor.
	 */
	static String getDefaultConnectionProtocol(NdConfigDefaultsContext dmDefaultsContext) {
		return "rmi";
	}

	static String[] getValidConnectionProtocols(NdConfigDefaultsContext dmDefaultsContext) {
		if (NdJ2EEDeploymentEnvironment.isVendorMatching(dmDefaultsContext, "WebLogic"))
			return VALID_WEBLOGIC_PROTOCOLS;
		else
			return (new String[]{"rmi"});
	}

	/**
	 * For example, "JBoss5" gives port "51099", while "WebLogic" or a null vendor gives "1099".
	 */
	static String getDefaultConnectionPort(NdConfigDefaultsContext dmDefaultsContext) {
		if (NdJ2EEDeploymentEnvironment.isVendorMatching(dmDefaultsContext, "JBoss"))
			return "51099";
		else
			return "1099";
	}
}
