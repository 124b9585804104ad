/*
 * Adapts a deployment definition, a rule-service definition and an optional system definition into
 * the QDeployer model that file generation reads; each definition gets its defaults applied at
 * construction. After construction, wrapup must run. It loads imported .NET assembly tables when
 * .NET support is on, builds the placeholder substitutions and creates the environment-specific
 * config generator. It then rewires the single deployed service for deployment management and for
 * remote debugging. The server config, sub config, deployment manager config and environment
 * details come lazily from that generator and are cached in fields. Template exclusion combines a
 * static per-vendor table with the file manager's own rules.
 */
package com.quarilix.server.deploygen;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.config.NdServiceSessionDebugFilterFactory;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerSystemOptions;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingOptions;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingSystemOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdVendorSubstitutionsProvider;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironment;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdDeploymentFileMgr;
import com.quarilix.server.deploygen.generation.NdDeploymentGenerationException;
import com.quarilix.server.qdeployer.NdAbstractQDeployerModel;
import com.quarilix.server.qdeployer.NdDeploymentCodeDefDetails;
import com.quarilix.server.qdeployer.NdDeploymentCodeDetails;
import com.quarilix.server.qdeployer.NdDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdDotNetAssemblyManager;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.server.rules.NdRulesServicePerformanceGatheringConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdObjectOutputStream;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Adapter of configuration definitions to the {@link NdAbstractQDeployerModel} model.
 */
public class NdConfigDefinitionToQDeployerModelAdapter extends NdAbstractQDeployerModel implements NdVendorSubstitutionsProvider {
    /**
     * Both definitions are the defaulted copies made in the constructor; the fields are final and
     * never reassigned.
     */
    private final NdRuleServiceDefinition ruleServiceDefinition;
    private final NdDeploymentDefinition deploymentDefinition;
    /**
     * Null when the defaults context had no system definition; isNewWebService,
     * isTemplateExcludedForVendor and the debug and server manager setup test for null before
     * reading it.
     */
    private NdSystemDefinition systemDefinition;

    /**
     * Lazy caches filled from configGenerator; rebuildConfigGenerator clears these two so they are
     * rebuilt from a new generator.
     */
    private NdDeployRulesServerConfig serverConfig;
    private NdQDeployerSubConfig subConfig;
    private NdDeploymentCodeDetails deploymentCode;
    /**
     * Java-serialized form of the server config, built once by getSerializedServerConfig and not
     * cleared when the generator is rebuilt.
     */
    private byte[] serializedServerConfig;
    private NdDotNetAssemblyManager assemblyManager;
    private NdDeploymentEnvironmentDetails deploymentEnvironment;
    /**
     * The template loader, file manager and extractor are injected through setters; fileMgr must
     * be set before getFileGenerator, getDeploymentFiles, isTemplateExcluded or
     * hasRequiredTemplates run.
     */
    private NdQDeployerTemplateLoader templateLoader;
    private NdDeploymentFileMgr fileMgr;
    private NdQDeployerExtractor extractor;
    /**
     * Stays null while deployment management is disabled, so getDeploymentManagerConfig tries to
     * create it again on every call in that case.
     */
    private NdDeploymentManagerConfig deploymentManagerConfig;
    /**
     * Assigned only by rebuildConfigGenerator, which is reached from wrapup, so every lazy getter
     * that asks the generator needs wrapup to have run first.
     */
    private NdConfigGenerator configGenerator;
    /**
     * Placeholder-to-value map, empty after construction and replaced with a filled map by
     * initSubstitutions during wrapup.
     */
    private Map substitutions;

    /**
     * Each definition is copied with defaults applied, and the copies are written back into
     * defaultsContext so later readers of the context see the same defaulted objects this adapter
     * keeps. An absent system definition is neither defaulted nor written back.
     */
    public NdConfigDefinitionToQDeployerModelAdapter(NdDeploymentConfigDefaultsContext defaultsContext) {
        ruleServiceDefinition = defaultsContext.getRuleServiceDefinition().createWithDefaults(defaultsContext);
        deploymentDefinition = defaultsContext.getDeploymentDefinition().createWithDefaults(defaultsContext);
        NdSystemDefinition result = defaultsContext.getSystemDefinition();
        if (result != null) {
            systemDefinition = result.createWithDefaults(defaultsContext);
        }
        defaultsContext.setRuleServiceDefinition(ruleServiceDefinition);
        defaultsContext.setDeploymentDefinition(deploymentDefinition);
        if (result != null) {
            defaultsContext.setSystemDefinition(systemDefinition);
        }

        assemblyManager = new NdDotNetAssemblyManager();
        substitutions = new HashMap();
    }

    /**
     * Order matters. The config generator must exist before deployment management and remote
     * debugging run, because both pull the server config from it. Deployment management runs first
     * because it installs the serialized loader whose id remote debugging then looks up. Checked
     * failures while building substitutions are rethrown as NdDeploymentRuntimeException.
     */
    public void wrapup(NdPromProject rulesProject) {
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // The project is cast to a rules project to reach its BOM class provider resources;
            // this cast happens only when .NET support is enabled.
            assemblyManager.loadImportedAssemblyTables(((NdPromRulesProject) rulesProject).getBomSupport().getClassProviderResources());
        }

        try {
            initSubstitutions(rulesProject);
        } catch (Exception e) {
            throw new NdDeploymentRuntimeException(e);
        }
        rebuildConfigGenerator(rulesProject);
        configureDeploymentManagement(rulesProject);
        configureRemoteDebugging();
    }

    /**
     * Replacing the generator clears serverConfig and subConfig so the next getter call rebuilds
     * them. The values already cached in deploymentManagerConfig, deploymentEnvironment,
     * deploymentCode and serializedServerConfig are kept.
     */
    private void rebuildConfigGenerator(NdPromProject rulesProject) {
        configGenerator = deploymentDefinition.getDeploymentEnvironmentEnum().createConfigGenerator(
                rulesProject, ruleServiceDefinition, deploymentDefinition, systemDefinition);
        //reset values which depend on generator.
        serverConfig = null;
        subConfig = null;
    }

    /**
     * Getter for the ruleService property.
     *
     * @return property value
     */
    protected NdRuleServiceDefinition getRuleServiceDefinition() {
        return ruleServiceDefinition;
    }

    /**
     * Getter for the deployment property.
     *
     * @return property value
     */
    protected NdDeploymentDefinition getDeploymentDefinition() {
        return deploymentDefinition;
    }

    /**
     * Getter for the system property.
     *
     * @return property value
     */
    public NdSystemDefinition getSystemDefinition() {
        return systemDefinition;
    }

    public NdDotNetAssemblyManager getAssemblyManager() {
        return assemblyManager;
    }

    /**
     * Delegates to the injected file manager.
     */
    public NdQDeployerFileGeneratorImpl getFileGenerator() {
        return fileMgr.getFileGenerator();
    }

    /**
     * Gets the server configuration as a Java object.
     * @return the server configuration
     */
    public NdDeployRulesServerConfig getServerConfig() {
        // Built once per generator by the server config generator, which receives the deployment
        // manager config; that config is null when deployment management is disabled. Generation
        // errors are rethrown unchecked.
        if (serverConfig == null) {
            try {
                serverConfig = configGenerator.getServerConfigGenerator().createServerConfig(getDeploymentManagerConfig());
            } catch (NdDeploymentGenerationException e) {
                throw new NdDeploymentRuntimeException(e);
            }
        }
        return serverConfig;
    }

    /**
     * Gets the server configuration as a Java object for a Deployment manager.
     *@return the server configuration
     */
    public NdDeploymentManagerConfig getDeploymentManagerConfig() {
        // A null result from createDeploymentManagerConfig is not kept, so with management
        // disabled the check repeats on every call.
        if (deploymentManagerConfig == null) {
            deploymentManagerConfig = createDeploymentManagerConfig();
        }
        return deploymentManagerConfig;
    }

    /**
     * Gets the sub configuration information.
     *
     * @return the sub configuration information
     */
    public NdQDeployerSubConfig getSubConfig() {
        // Built lazily from the current generator and cleared again by rebuildConfigGenerator.
        if (subConfig == null) {
            subConfig = configGenerator.getSubConfigGenerator().createSubConfig();
        }
        return subConfig;
    }

    /**
     * Gets the details about the code generation.
     *
     * @return the details about the code generation
     */
    public NdDeploymentCodeDetails getDeploymentCode() {
        // The code details object reads the definitions live on each call, so caching it does not
        // freeze the values it returns.
        if (deploymentCode == null) {
            deploymentCode = createDeploymentCodeDetails();
        }
        return deploymentCode;
    }

    /**
     * Returns true in case the debug configuration generation is required. Otherwise returns
     * false.
     *
     * @return true in case debug configuration generation required, otherwise false
     */
    public boolean usesRDebugConfig() {
        // Same flag that makes configureRemoteDebugging return early when false.
        return deploymentDefinition.getRemoteDebuggingOptions().getEnabled();
    }

    /**
     * Returns true in case the deployment manager configuration generation is required. Otherwise returns
     * false.
     *
     * @return true in case deployment manager configuration generation required, otherwise false
     */
    public boolean usesDManagerConfig() {
        // Same flag that gates configureDeploymentManagement and createDeploymentManagerConfig.
        return deploymentDefinition.getDeploymentManagerOptions().getEnabled();
    }

    /**
     * Convenience method to get the first service of the server configuration.
     *
     * @return the service information
     */
    public NdDeployRulesServiceConfig getService() {
        // Returns null when the service array is null or empty; with several services only the
        // first is returned.
        NdDeployRulesServiceConfig[] services = getServerConfig().getDeployRulesServiceConfig();
        return services != null && services.length >= 1 ? services[0] : null;
    }

    public NdQDeployerExtractor getExtractor() throws NdRomException {
        return extractor;
    }

    public byte[] getSerializedServerConfig() throws NdServerException {
        try {
            // The bytes are computed on the first call and reused afterwards, so later changes to
            // the server config object are not reflected in them.
            if (serializedServerConfig == null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new NdObjectOutputStream(bytes);
                NdDotNETLib.writeObjectHelper(out, getServerConfig());
                // ObjectOutputStream buffers block data, so flushing before toByteArray is what
                // gets the whole config into the byte array.
                out.flush();
                serializedServerConfig = bytes.toByteArray();
                out.close();
            }
        } catch (IOException e) {
            // IO failures become an NdServerException carrying a localized message and the cause.
            throw new NdServerException(NdStrings.getString("ErrorSerializingConfig"), e);
        }
        return serializedServerConfig;
    }

    public boolean isInnovatorDeployment() {
        // This adapter always reports a non-innovator deployment.
        return false;
    }

    public boolean isUsingInCodeConfig() {
        return deploymentDefinition.getUsingSourceCodeConfig();
    }

    public boolean isDebugLogger() {
        // Both code generation flags come from the deployment definition's code generation
        // options; no generator is involved.
        return deploymentDefinition.getCodeGenerationOptions().getUsingDebugLogger();
    }

    public boolean isInitializer() {
        return deploymentDefinition.getCodeGenerationOptions().getAppStartedOnInit();
    }

    public void copyImportedAssembliesToDeploymentDirectory() {
        // The target is the code details directory: the system definition's target directory, or
        // the NdDeploymentCodeDefDetails default when that is null.
        assemblyManager.copyImportedAssembliesToDeploymentDirectory(getDeploymentCode().getDirectory());
    }

    public Hashtable getDeploymentFiles() {
        try {
            // Templates are resolved against the system definition's target and source
            // directories, so a system definition is required here. The result is copied into a
            // Hashtable sized to the entry count with at least one slot. Hashtable rejects null
            // keys and values, so any null entry in the resolved map throws.
            Map templateFiles = fileMgr.getResolvedFiles(
                    getSystemDefinition().getTargetDirectory(),
                    getSystemDefinition().getTargetSourceDirectory());
            Hashtable template = new Hashtable(Math.max(templateFiles.size(), 1));
            for (Object o : templateFiles.keySet()) {
                template.put(o, templateFiles.get(o));
            }
            return template;
        } catch (NdInvalidConfigPropertyException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (NdServerException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (NdDeploymentGenerationException e) {
            throw new NdDeploymentRuntimeException(e);
        }
    }

    public void setFileMgr(NdDeploymentFileMgr fileMgr) {
        this.fileMgr = fileMgr;
    }

    /**
     * Gets a single deployment environment object that models needed deployment environment details.
     *
     * @return the model
     */
    public NdDeploymentEnvironmentDetails getDeploymentEnvironment() {
        // Built once by the generator's environment details generator through
        // createEnvironmentDetails; configuration errors are rethrown wrapped.
        try {
            if (deploymentEnvironment == null) {
                deploymentEnvironment = createEnvironmentDetails();
            }
            return deploymentEnvironment;
        } catch (NdConfigurationException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    public boolean isTemplateExcluded(String templateFilename) {
        // A template is skipped when either the static per-vendor table or the file manager
        // excludes it; the vendor table is checked first.
        return isTemplateExcludedForVendor(templateFilename) || fileMgr.isTemplateExcluded(templateFilename);
    }

    /**
     * The template subdirectory for this deployment environment.
     * @return the directory
     */
    public String getDeploymentEnvironmentDirectory() {
        // The subdirectory depends on both the deployment environment and the deployment
        // definition's target language.
        return deploymentDefinition.getDeploymentEnvironmentEnum().getTemplateSubdir(deploymentDefinition.getTargetLanguageEnum());
    }

    public String getClientsDirectory() {
        // For example, a subtype subdirectory of "web" gives "web/clients"; with no subtype
        // subdirectory the result is just "clients".
        String clientsDir = "clients";
        if (getDeploymentEnvironmentSubTypeSubDirectory() != null) {
            clientsDir = getDeploymentEnvironmentSubTypeSubDirectory() + "/" + clientsDir;
        }
        return clientsDir;
    }

    /**
     * The sub directory of the deployment environment subtype.
     * @return the subtype sub dir
     */
    public String getDeploymentEnvironmentSubTypeSubDirectory() {
        return deploymentDefinition.getDeploymentEnvironmentEnum().getSubTypeSubDirectory(deploymentDefinition.getTargetLanguageEnum());
    }

    public NdQDeployerTemplateLoader getTemplateLoader() {
        return templateLoader;
    }

    public void setTemplateLoader(NdQDeployerTemplateLoader templateLoader) {
        this.templateLoader = templateLoader;
    }

    public boolean hasRequiredTemplates(Vector templateFilenameList) {
        return fileMgr.hasRequiredTemplates(templateFilenameList);
    }

    /**
     * Returns null without asking the generator when deployment management is disabled. Property
     * errors raised during generation are rethrown wrapped.
     */
    private NdDeploymentManagerConfig createDeploymentManagerConfig() {
        try {
            if (deploymentDefinition.getDeploymentManagerOptions().getEnabled().booleanValue()) {
               return configGenerator.getDeploymentManagerConfigGenerator().generateConfig();
            }
        } catch (NdInvalidConfigPropertyException e) {
            throw new NdWrappedRuntimeException(e);
        }
        return null;
    }

    /**
     * Configures the deployment management.
     *
     *@param rulesProject rules project
     */
    public void configureDeploymentManagement(NdPromProject rulesProject) {
        NdDeploymentManagerOptions options = deploymentDefinition.getDeploymentManagerOptions();
        // Everything below runs only with deployment management enabled, and only one deployed
        // service is supported; more than one throws.
        if (options.getEnabled()) {
            NdDeploymentManagerConfig deploymentManagerConfig = getDeploymentManagerConfig();
            NdDeployRulesServiceConfig[] deployedServices = getServerConfig().getDeployRulesServiceConfig();
            if (deployedServices.length > 1) {
                throw new NdDeploymentRuntimeException(NdStrings.getString("MultipleServiceNotSupported"));
            }
            // updateLoaderIds must run before configureSerializedLoader. It registers the
            // service's current loader in the deployment manager config; configureSerializedLoader
            // then removes that loader from the service and installs a new serialized loader with
            // the same guid. In the other order, updateLoaderIds would find only the new
            // serialized loader.
            updateLoaderIds(deployedServices[0], deploymentManagerConfig, rulesProject);
            configureSerializedLoader(deployedServices[0], rulesProject);
            // Repository change monitoring needs both the general monitor flag and the repository
            // flag. The result is pushed to every innovator loader in the deployment manager
            // config, whether true or false.
            boolean monitorRepositoryChanges = options.getMonitorChanges() && options.getMonitorRepositoryChanges();
            NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactory =
                    deploymentManagerConfig.getRulesProjectInnovatorLoaderFactory();
            if (rulesProjectInnovatorLoaderFactory != null) {
                for (int i = 0; i < rulesProjectInnovatorLoaderFactory.length; i++) {
                    rulesProjectInnovatorLoaderFactory[i].setMonitorRepositoryChangesEnabled(monitorRepositoryChanges);
                    if (monitorRepositoryChanges) {
                        // While monitoring, each innovator loader's repository accessor factory
                        // gets access mode 1 and connection mode 1.
                        rulesProjectInnovatorLoaderFactory[i].
                                getInnovatorRepositoryAccessorFactory().setRepositoryAccessMode(1);
                        rulesProjectInnovatorLoaderFactory[i].
                                getInnovatorRepositoryAccessorFactory().setRepositoryConnectionMode(1);
                    }
                }
            }
            // Adds a server manager factory to the server config unless one with the configured
            // name is already there.
            configureServerManagerFactories(getServerConfig());
        }
    }

    /**
     * Configures the remote debugging.
     */
    public void configureRemoteDebugging() {
        // Nothing is changed when remote debugging is disabled.
        if (!deploymentDefinition.getRemoteDebuggingOptions().getEnabled()) {
            return;
        }

        NdRemoteDebuggingOptions remoteDebuggingOptions = deploymentDefinition.getRemoteDebuggingOptions();
        // System-level debug options exist only with a system definition and are null without one.
        NdRemoteDebuggingSystemOptions remoteDebuggingSystemOptions = systemDefinition != null ? systemDefinition.getRemoteDebuggingSystemOptions() : null;
        // As in configureDeploymentManagement, only one deployed service is supported.
        NdDeployRulesServiceConfig[] deployedServices = getServerConfig().getDeployRulesServiceConfig();
        if (deployedServices.length > 1) {
            throw new NdDeploymentRuntimeException(NdStrings.getString("MultipleServiceNotSupported"));
        }

        deployedServices[0].setRulesServiceDebugConfig(createRulesServiceDebugConfig(remoteDebuggingOptions,
                remoteDebuggingSystemOptions));
        NdRulesServiceAgentFactoryFactory rulesServiceAgentFactoryFactory =
                deployedServices[0].getRulesServiceAgentFactoryFactory();
        NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory = null;
        NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;
        // With a deployment manager, the entry of each loader array carrying the service's loader
        // id is used, or else the last entry, where updateLoaderIds appends a loader whose id had
        // no match. Without a deployment manager, the service's own loaders are used.
        NdDeploymentManagerConfig deploymentManager = getDeploymentManagerConfig();
        if (deploymentManager != null) {
            NdRulesProjectInnovatorLoaderFactory[] deploymentManageInnovatorLoaders =
                    deploymentManager.getRulesProjectInnovatorLoaderFactory();
            NdRulesProjectLoaderFactory[] deploymentManageProjectLoaders =
                    deploymentManager.getRulesProjectLoaderFactory();
            // After configureDeploymentManagement, the service's serialized loader carries the
            // repository guid or the rule source id, and that is the id searched for here. When
            // the loader or its id is null, findLoaderById falls back to the last entry.
            NdSerializedRulesProjectLoaderFactory serviceLoader = rulesServiceAgentFactoryFactory != null
                    ? rulesServiceAgentFactoryFactory.getSerializedRulesProjectLoaderFactory() : null;
            String loaderId = serviceLoader != null ? serviceLoader.getId() : null;
            if (deploymentManageInnovatorLoaders != null) {
                rulesProjectInnovatorLoaderFactory = (NdRulesProjectInnovatorLoaderFactory) findLoaderById(deploymentManageInnovatorLoaders, loaderId);
            }
            if (deploymentManageProjectLoaders != null) {
                rulesProjectLoaderFactory = findLoaderById(deploymentManageProjectLoaders, loaderId);
            }
        } else if (rulesServiceAgentFactoryFactory != null) {
            rulesProjectLoaderFactory = rulesServiceAgentFactoryFactory.getRulesProjectLoaderFactory();
            rulesProjectInnovatorLoaderFactory = rulesServiceAgentFactoryFactory.getRulesProjectInnovatorLoaderFactory();
        }
        // Only one loader gets the mapped-properties flag, and an innovator loader is preferred
        // over a plain project loader.
        if (rulesProjectInnovatorLoaderFactory != null) {
            rulesProjectInnovatorLoaderFactory.setMapAllPropertiesEnabled(remoteDebuggingOptions.getUsingMappedProperties());
        } else if (rulesProjectLoaderFactory != null) {
            rulesProjectLoaderFactory.setMapAllPropertiesEnabled(remoteDebuggingOptions.getUsingMappedProperties());
        }

        // The performance config is set only when performance data is included; otherwise the
        // service's existing setting is left as it was.
        NdRulesServicePerformanceGatheringConfig perfConfig = createPerformanceGatheringConfig(remoteDebuggingOptions);
        if (perfConfig != null) {
            deployedServices[0].setRulesServicePerformanceGatheringConfig(perfConfig);
        }
    }

    /**
     * Returns the entry whose id equals the given id, or else the last entry.
     */
    private static NdRulesProjectLoaderFactory findLoaderById(NdRulesProjectLoaderFactory[] loaders, String id) {
        // Example: with entries whose ids are a, b and c, id b returns the second entry, while id
        // z or a null id returns the third. An empty array has no last entry and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < loaders.length; i++) {
            if (id != null && id.equals(loaders[i].getId())) {
                return loaders[i];
            }
        }
        return loaders[loaders.length - 1];
    }

    /**
     * Builds a debug config that is always enabled, from per-deployment and per-system options.
     * Without system options (no system definition) the connection settings keep the debug
     * config's own defaults.
     */
    private static NdRulesServiceDebugConfig createRulesServiceDebugConfig(NdRemoteDebuggingOptions remoteDebuggingOptions,
                                                                    NdRemoteDebuggingSystemOptions systemDebuggingOptions) {
        // configureRemoteDebugging calls this builder only when remote debugging is enabled, which
        // is why debugging is switched on unconditionally.
        NdRulesServiceDebugConfig debugConfig = new NdRulesServiceDebugConfig();
        debugConfig.setDebuggingEnabled(true);
        debugConfig.setConnectionName(remoteDebuggingOptions.getConnectionName());
        if (systemDebuggingOptions != null) {
            // With .NET support enabled, the host and the context factory class are not taken from
            // the system options, while the port and protocol always are.
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                debugConfig.setConnectionHost(systemDebuggingOptions.getConnectionHost());
            }
            debugConfig.setConnectionPort(systemDebuggingOptions.getConnectionPort());
            debugConfig.setConnectionProtocol(systemDebuggingOptions.getConnectionProtocol());
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                debugConfig.setConnectionContextFactoryClass(systemDebuggingOptions.getConnectionContextFactoryClass());
            }
        }
        // The policy is stored as the enum's value, not as the enum itself.
        debugConfig.setFailedConnectionPolicy(remoteDebuggingOptions.getFailedConnectionPolicyEnum().value());
        // With a session filter, the filter factory gets the filter class and optional context and
        // entry point ids, each wrapped in a one-element array. Without one, the debug config gets
        // no filter factory.
        if (remoteDebuggingOptions.getUsingSessionFilter()) {
            String filterClass = remoteDebuggingOptions.getFilterClass();
            NdServiceSessionDebugFilterFactory sessionFilterFactory = new NdServiceSessionDebugFilterFactory(filterClass);
            String contextFilterId = remoteDebuggingOptions.getFilterContextID();
            // An empty context id counts as absent. The entry point id below is only checked for
            // null, so an empty entry point id still becomes a one-element array.
            if (contextFilterId != null && contextFilterId.length() > 0) {
                sessionFilterFactory.setDebugClientContextId(new String[]{contextFilterId});
            } else {
                sessionFilterFactory.setDebugClientContextId(null);
            }
            String entryPointFilterId = remoteDebuggingOptions.getFilterEntryPointID();
            if (entryPointFilterId != null) {
                sessionFilterFactory.setDebugEntryPointId(new String[]{entryPointFilterId});
            } else {
                sessionFilterFactory.setDebugEntryPointId(null);
            }
            debugConfig.setServiceSessionDebugFilterFactory(sessionFilterFactory);
        } else {
            debugConfig.setServiceSessionDebugFilterFactory(null);
        }
        return debugConfig;
    }

    private NdRulesServicePerformanceGatheringConfig createPerformanceGatheringConfig(NdRemoteDebuggingOptions options) {
        NdRulesServicePerformanceGatheringConfig result = null;
        // Returns null unless performance data is included. When it is, functional item, rule and
        // ruleflow timing and the static summary are on. Statement, object, property and external
        // access timing and the dynamic summary are off, and an elapsed-time counter factory class
        // is named as the timer.
        if (options.getPerformanceDataIncluded()) {
            result = new NdRulesServicePerformanceGatheringConfig();
            result.setFunctionalItemPerformanceGatheringEnabled(true);
            result.setRulePerformanceGatheringEnabled(true);
            result.setStatementPerformanceGatheringEnabled(false);
            result.setObjectPerformanceGatheringEnabled(false);
            result.setPropertyPerformanceGatheringEnabled(false);
            result.setExternalAccessPerformanceGatheringEnabled(false);
            result.setRuleflowPerformanceGatheringEnabled(true);
            result.setStaticSummaryIncluded(true);
            result.setDynamicSummaryIncluded(false);
            result.setTimerClass("com.quarilix.util.NdElapsedTimeCounterFactory");
        }
        return result;
    }

    /**
     * Replaces the service's loader with a new serialized loader bound to the deployment manager.
     * Its id is the workspace entry's guid attribute in a DMP environment, or else the configured
     * rule source id, and it names the configured server manager.
     */
    private void configureSerializedLoader(NdDeployRulesServiceConfig deployedService, NdPromProject rulesProject) {
        NdDeploymentManagerOptions options = deploymentDefinition.getDeploymentManagerOptions();
        String guid = null;
        if (NdDMPDeploymentUtil.isDMPEnv()) {
            try {
                guid = NdRepositorySupport.getAttributeValue(rulesProject.getWorkspaceEntry(), "guid");
            } catch (NdRepositoryException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            guid = options.getRuleSourceID();
        }
        String serverManagerName = options.getServerManagerName();
        String serverManagerClass = options.getServerManagerTypeEnum().getServerManagerClass();
        // Only the first non-null loader in the order project, innovator, serialized is cleared;
        // this is the same order updateLoaderIds uses to pick the loader it registers.
        if (deployedService.getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory() != null) {
            deployedService.getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(null);
        } else if (deployedService.getRulesServiceAgentFactoryFactory().getRulesProjectInnovatorLoaderFactory() != null) {
            deployedService.getRulesServiceAgentFactoryFactory().setRulesProjectInnovatorLoaderFactory(null);
        } else if (deployedService.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory() != null) {
            deployedService.getRulesServiceAgentFactoryFactory().setSerializedRulesProjectLoaderFactory(null);
        }
        NdSerializedRulesProjectLoaderFactory rulesProjectLoaderFactory = new NdSerializedRulesProjectLoaderFactory();
        rulesProjectLoaderFactory.setId(guid);
        rulesProjectLoaderFactory.setServerManagerName(serverManagerName);

        NdDeploymentManagerServiceInfoFactory serviceInfoFactory = new NdDeploymentManagerServiceInfoFactory();
        // The service info implementation follows the server manager class: the two Java server
        // managers share one class, the RMI and generic managers share another, and any other
        // class leaves the java name unset.
        if ("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager".equals(serverManagerClass)
                || "com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager".
                equals(serverManagerClass)) {
            serviceInfoFactory.setJavaName("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServiceInfo");
        } else if (serverManagerClass.equals("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager")
                || serverManagerClass.equals("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager")) {
            serviceInfoFactory.setJavaName("com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfoImpl");
        }
        // When changes are monitored in the EJBinline environment, the callback resetter is turned
        // off, passed as the string "false".
        if (options.getMonitorChanges() && "EJBinline".equals(deploymentDefinition.getDeploymentEnvironment())) {
            serviceInfoFactory.setUseCallbackResetter(String.valueOf(false));
        }
        rulesProjectLoaderFactory.setDeploymentManagerServiceInfoFactory(serviceInfoFactory);
        // Installed after the clearing above, so the service ends with this serialized loader in
        // place of the loader that was removed.
        deployedService.getRulesServiceAgentFactoryFactory().setSerializedRulesProjectLoaderFactory(rulesProjectLoaderFactory);
    }

    /**
     * Registers the service's loader in the deployment manager config under the guid, which is
     * obtained as in configureSerializedLoader. The innovator type is tested before the project
     * type because an innovator loader is also an NdRulesProjectLoaderFactory and would otherwise
     * take the project branch.
     */
    private void updateLoaderIds(NdDeployRulesServiceConfig deployedService,
            NdDeploymentManagerConfig deploymentManagerConfig, NdPromProject rulesProject) {
        String guid = null;
        if (NdDMPDeploymentUtil.isDMPEnv()) {
            try {
                guid = NdRepositorySupport.getAttributeValue(rulesProject.getWorkspaceEntry(), "guid");
            } catch (NdRepositoryException e) {
                throw new NdWrappedRuntimeException(e);
            }
        } else {
            guid = deploymentDefinition.getDeploymentManagerOptions().getRuleSourceID();
        }
        NdFactory factory = deployedService.getRulesServiceAgentFactoryFactory().getRulesProjectLoaderFactory();
        if (factory == null) {
            factory = deployedService.getRulesServiceAgentFactoryFactory().getRulesProjectInnovatorLoaderFactory();
        }
        if (factory == null) {
            factory = deployedService.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory();
        }
        if (factory instanceof NdRulesProjectInnovatorLoaderFactory) {
            NdRulesProjectInnovatorLoaderFactory projectFactory = (NdRulesProjectInnovatorLoaderFactory) factory;
            projectFactory.setId(guid);
            // An entry with the same id is replaced in place; if none matches, the loader is
            // appended to a new array that replaces the old one in the config.
            if (!replaceMatchingLoaderFactory(deploymentManagerConfig.getRulesProjectInnovatorLoaderFactory(), projectFactory)) {
                deploymentManagerConfig.setRulesProjectInnovatorLoaderFactory(
                        (NdRulesProjectInnovatorLoaderFactory[]) appendToArray(deploymentManagerConfig.getRulesProjectInnovatorLoaderFactory(), projectFactory));
            }
        } else if (factory instanceof NdRulesProjectLoaderFactory) {
            ((NdRulesProjectLoaderFactory) factory).setId(guid);
            if (!replaceMatchingLoaderFactory(deploymentManagerConfig.getRulesProjectLoaderFactory(),
                    (NdRulesProjectLoaderFactory) factory)) {
                deploymentManagerConfig.setRulesProjectLoaderFactory(
                        (NdRulesProjectLoaderFactory[]) appendToArray(deploymentManagerConfig.getRulesProjectLoaderFactory(),
                                (NdRulesProjectLoaderFactory) factory));
            }
        } else if (factory instanceof NdSerializedRulesProjectLoaderFactory) {
            // A serialized loader with no id yet is given the guid and stored in the serialized
            // array, replacing a same-id entry or appended. A loader that already has an id is
            // renamed to the guid, and the first deployment manager entry carrying the old id is
            // renamed to match.
            String oldId = ((NdSerializedRulesProjectLoaderFactory) factory).getId();
            if (oldId == null || oldId.length() <= 0) {
                ((NdSerializedRulesProjectLoaderFactory) factory).setId(guid);
                if (!replaceMatchingSerializedFactory(deploymentManagerConfig.getSerializedRulesProjectLoaderFactory(),
                        (NdSerializedRulesProjectLoaderFactory) factory)) {
                    deploymentManagerConfig.setSerializedRulesProjectLoaderFactory(
                            (NdSerializedRulesProjectLoaderFactory[]) appendToArray(deploymentManagerConfig.getSerializedRulesProjectLoaderFactory(),
                                    factory));
                }
            } else {
                ((NdSerializedRulesProjectLoaderFactory) factory).setId(guid);
                renameLoaderId(deploymentManagerConfig, oldId, guid);
            }
        }
    }

    /**
     * Replaces, inside the caller's own array, the first entry whose id equals the new loader's
     * id. That entry's map-all-properties flag is copied onto the new loader so the setting
     * survives. A null or empty array, or no match, returns false so the caller appends instead.
     * Example: with ids x and y, a new loader with id y lands at index 1.
     */
    private static boolean replaceMatchingLoaderFactory(NdRulesProjectLoaderFactory[] loaderFactories, NdRulesProjectLoaderFactory loaderFactory) {
        boolean replaced = false;
        if (loaderFactories != null && loaderFactories.length > 0) {
            for (int i = 0; i < loaderFactories.length; i++) {
                String id = loaderFactories[i].getId();
                if (id != null && id.equals(loaderFactory.getId())) {
                    replaced = true;
                    loaderFactory.setMapAllPropertiesEnabled(loaderFactories[i].isMapAllPropertiesEnabled());
                    loaderFactories[i] = loaderFactory;
                    break;
                }
            }
        }
        return replaced;
    }

    /**
     * Same matching as replaceMatchingLoaderFactory, for serialized loaders, with no flag to carry
     * over.
     */
    private boolean replaceMatchingSerializedFactory(NdSerializedRulesProjectLoaderFactory[] loaderFactories, NdSerializedRulesProjectLoaderFactory loaderFactory) {
        boolean replaced = false;
        if (loaderFactories != null && loaderFactories.length > 0) {
            for (int i = 0; i < loaderFactories.length; i++) {
                String id = loaderFactories[i].getId();
                if (id != null && id.equals(loaderFactory.getId())) {
                    replaced = true;
                    loaderFactories[i] = loaderFactory;
                    break;
                }
            }
        }
        return replaced;
    }

    /**
     * Renames the first loader whose id equals oldId. It searches the project loaders, then the
     * innovator loaders, then the serialized loaders, and stops at the first hit. The caller
     * passes only a non-empty oldId. Example: if an innovator loader holds the old id, the
     * serialized array is never scanned; with no match nothing changes.
     */
    private void renameLoaderId(NdDeploymentManagerConfig deploymentManagerConfig, String oldId, String newId) {
        NdRulesProjectLoaderFactory[] loaderFactories = deploymentManagerConfig.getRulesProjectLoaderFactory();
        boolean idNotNowRenamed = true;
        if (loaderFactories != null) {
            for (int i = 0; i < loaderFactories.length && idNotNowRenamed; i++) {
                NdRulesProjectLoaderFactory loaderFactory = loaderFactories[i];
                if (oldId.equals(loaderFactory.getId())) {
                    loaderFactory.setId(newId);
                    idNotNowRenamed = false;
                }
            }
        }
        if (idNotNowRenamed) {
            NdRulesProjectInnovatorLoaderFactory[] innovatorLoaderFactories =
                    deploymentManagerConfig.getRulesProjectInnovatorLoaderFactory();
            if (innovatorLoaderFactories != null) {
                for (int i = 0; i < innovatorLoaderFactories.length && idNotNowRenamed; i++) {
                    NdRulesProjectLoaderFactory loaderFactory = (NdRulesProjectLoaderFactory) innovatorLoaderFactories[i];
                    if (oldId.equals(loaderFactory.getId())) {
                        loaderFactory.setId(newId);
                        idNotNowRenamed = false;
                    }
                }
            }
        }
        if (idNotNowRenamed) {
            NdSerializedRulesProjectLoaderFactory[] serializedLoaderFactories = deploymentManagerConfig.getSerializedRulesProjectLoaderFactory();
            if (serializedLoaderFactories != null) {
                for (int i = 0; i < serializedLoaderFactories.length && idNotNowRenamed; i++) {
                    NdSerializedRulesProjectLoaderFactory loaderFactory = serializedLoaderFactories[i];
                    if (oldId.equals(loaderFactory.getId())) {
                        loaderFactory.setId(newId);
                        idNotNowRenamed = false;
                    }
                }
            }
        }
    }

    /**
     * Adds a server manager factory only when none with the configured name exists, so running
     * this again does not add a duplicate.
     */
    private void configureServerManagerFactories(NdDeployRulesServerConfig serverConfig) {
        NdDeploymentManagerOptions options = deploymentDefinition.getDeploymentManagerOptions();
        NdDeploymentManagerSystemOptions systemOptions = systemDefinition != null ? systemDefinition.getDeploymentManagerSystemOptions() : null;
        if (!hasServerManagerFactory(serverConfig, options.getServerManagerName())) {
            String serverManagerClass = options.getServerManagerTypeEnum().getServerManagerClass();
            NdDeploymentManagerServerManagerFactory serverManagerFactory = new NdDeploymentManagerServerManagerFactory();
            serverManagerFactory.setServerManagerName(options.getServerManagerName());
            // The Java server managers use their own class as java name plus the deployment
            // manager name. The RMI and generic managers use adapter classes and take their
            // connection settings from the system options. Any other class gets only the name and,
            // where it applies, the heartbeat.
            if ("com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager".equals(serverManagerClass) ||
                    "com.quarilix.server.deploy.manager.java.NdDeploymentManagerPrivateJavaServerManager".equals(serverManagerClass)) {
                serverManagerFactory.setJavaName(serverManagerClass);
                serverManagerFactory.setDeploymentManagerName(options.getName());
            } else if (serverManagerClass.equals("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager")) {
                serverManagerFactory.setJavaName("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManagerAdapter");
                serverManagerFactory.setConnectionProtocol(systemOptions.getConnectionProtocol());
                serverManagerFactory.setConnectionHost(systemOptions.getConnectionHost());
                Integer result = systemOptions.getConnectionPort();
                if (result != null) {
                    // The port is stored as a string, and only when one is configured.
                    serverManagerFactory.setConnectionPort(result.toString());
                }
                String compString = systemOptions.getRmiContextFactory();
                if (compString != null) {
                    serverManagerFactory.setInitContextFactory(compString);
                }
                if (systemOptions.getSecurityPrincipal() != null) {
                    serverManagerFactory.setSecurityPrincipal(systemOptions.getSecurityPrincipal());
                }
                if (systemOptions.getSecurityCredentials() != null) {
                    serverManagerFactory.setSecurityCredentials(systemOptions.getSecurityCredentials());
                }
            } else if (serverManagerClass.equals("com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager")) {
                serverManagerFactory.setJavaName("com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter");
                serverManagerFactory.setConnectionProtocol(systemOptions.getConnectionProtocol());
                serverManagerFactory.setConnectionHost(systemOptions.getConnectionHost());
                Integer result = systemOptions.getConnectionPort();
                if (result != null) {
                    serverManagerFactory.setConnectionPort(result.toString());
                }

            // For the generic manager, the context factory and security settings are added only
            // when .NET support is disabled.
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                String compString = systemOptions.getRmiContextFactory();
                if (compString != null) {
                    serverManagerFactory.setInitContextFactory(compString);
                }
                if (systemOptions.getSecurityPrincipal() != null) {
                    serverManagerFactory.setSecurityPrincipal(systemOptions.getSecurityPrincipal());
                }
                if (systemOptions.getSecurityCredentials() != null) {
                    serverManagerFactory.setSecurityCredentials(systemOptions.getSecurityCredentials());
                }
            }
            }
            // A missing threaded flag counts as not threaded. A heartbeat is set only for a remote
            // manager with a threaded deployment, and it is 5000 when none is configured.
            Boolean deployedThreaded = deploymentDefinition.getThreaded();
            boolean isDeployedThreaded = deployedThreaded == null ? false :
                    deployedThreaded.booleanValue();
            boolean isRemoteManager = options.isRemote();
            if (isRemoteManager && isDeployedThreaded) {
                Integer heartBeat = options.getConnectionMonitoringHeartbeat();
                heartBeat = heartBeat != null ? heartBeat : new Integer(5000);
                serverManagerFactory.setHeartBeat(heartBeat.toString());
            }
            appendServerManagerFactory(serverConfig, serverManagerFactory);
        }
    }

    /**
     * Compares the configured name with each existing factory's server manager name and stops at
     * the first match; a null or empty array counts as no factory.
     */
    private static boolean hasServerManagerFactory(NdDeployRulesServerConfig serverConfig, String name) {
        boolean hasFactory = false;
        NdDeploymentManagerServerManagerFactory[] serverManagerFactories = serverConfig.getDeploymentManagerServerManagerFactory();
        if (serverManagerFactories != null && serverManagerFactories.length > 0) {
            for (int i = 0; i < serverManagerFactories.length && !hasFactory; i++) {
                if (name.equals(serverManagerFactories[i].getServerManagerName())) {
                    hasFactory = true;
                }
            }
        }
        return hasFactory;
    }

    /**
     * Builds a new array one longer than the current one, or of length one when there is none, and
     * sets it back on the server config. Example: two existing factories give a three-entry array
     * with the new one at index 2.
     */
    private static void appendServerManagerFactory(NdDeployRulesServerConfig serverConfig, NdDeploymentManagerServerManagerFactory serverManagerFactory) {
        NdDeploymentManagerServerManagerFactory[] newArray;
        if (serverConfig.getDeploymentManagerServerManagerFactory() != null) {
            newArray = new NdDeploymentManagerServerManagerFactory[serverConfig.getDeploymentManagerServerManagerFactory().length + 1];
            System.arraycopy(serverConfig.getDeploymentManagerServerManagerFactory(), 0, newArray, 0, serverConfig.getDeploymentManagerServerManagerFactory().length);
            newArray[newArray.length - 1] = serverManagerFactory;
        } else {
            newArray = new NdDeploymentManagerServerManagerFactory[1];
            newArray[0] = serverManagerFactory;
        }
        serverConfig.setDeploymentManagerServerManagerFactory(newArray);
    }

    /**
     * The result array uses the entry's runtime class as its component type, so callers can cast
     * it to their typed array. Example: a two-entry array gives size 3 with the entry at index 2,
     * and a null array gives a one-entry array.
     */
    private Object[] appendToArray(Object[] array, Object entry) {
        int size = array != null ? array.length + 1 : 1;
        Object[] result = (Object[]) Array.newInstance(entry.getClass(), size);
        if (size > 1) {
            System.arraycopy(array, 0, result, 0, size - 1);
        }
        result[size - 1] = entry;
        return result;
    }

    private NdDeploymentCodeDetails createDeploymentCodeDetails() {
        return new DeploymentCodeDetailsAdapter();
    }

    /**
     * Code details view that reads the deployment and system definitions on every call, so it
     * always reflects their current values; the system-based getters need a system definition.
     */
    private class DeploymentCodeDetailsAdapter extends NdDeploymentCodeDefDetails {
        public String getDirectory() {
            // Falls back to the NdDeploymentCodeDefDetails default when no target directory is
            // set.
            String result = getSystemDefinition().getTargetDirectory();
            return result != null ? result : super.getDirectory();
        }

        public String getVirtualDirectory() {
            return getSystemDefinition().getVirtualDirectory();
        }

        public String getPackage() {
            return getDeploymentDefinition().getCodeGenerationOptions().getSourcePackageName();
        }

        public String getPrefix() {
            return getDeploymentDefinition().getCodeGenerationOptions().getClassNamePrefix();
        }

        public String getServerSuperClass() {
            return getDeploymentDefinition().getServerTypeEnum().getServerSuperClass();
        }

        public String getClientType() {
            return getDeploymentDefinition().getClientType();
        }

        public String getHttpLocation() {
            return getDeploymentDefinition().
                        getCodeGenerationOptions().getServerConfigURL();
        }

        public boolean isEclipseProject() {
            return getSystemDefinition().isEclipseProject();
        }

        public String getSrcDirectory() {
            return getSystemDefinition().getTargetSourceDirectory();
        }

        public String getBuildOutputDirectory() {
            return getSystemDefinition().getBuildOutputDirectory();
        }
    }

    /**
     * Protected so a subclass can supply environment details another way; the default asks the
     * current generator.
     */
    protected NdDeploymentEnvironmentDetails createEnvironmentDetails() throws NdConfigurationException {
        return configGenerator.getEnvironmentDetailsGenerator().generateDetails();
    }

    public void setExtractor(NdQDeployerExtractor extractor) {
        this.extractor = extractor;
    }

    private boolean isTemplateExcludedForVendor(String templateFilename) {
        // Looks up the system definition's vendor in the static table; without a system definition
        // or a table entry, nothing is excluded.
        Set excludeVendorFiles = systemDefinition != null ? (Set) excludedTemplatesByVendor.get(systemDefinition.getVendor()) : null;
        return excludeVendorFiles != null && excludeVendorFiles.contains(templateFilename);
    }

    /**
     * Maps a vendor name to the set of template file names skipped for that vendor.
     */
    private static Map excludedTemplatesByVendor;

    static {
        // All four vendors share one set instance, so a name added to it applies to each of them.
        excludedTemplatesByVendor = new HashMap(31);
        Set excludedVendorFiles = new HashSet();
        excludedVendorFiles.add("PrefixTitleHome.java");
        excludedVendorFiles.add("PrefixTitleRemote.java");
        excludedTemplatesByVendor.put("JavaEE_5_(Sun_9.1)", excludedVendorFiles);
        excludedTemplatesByVendor.put("JBoss5Ejb3", excludedVendorFiles);
        excludedTemplatesByVendor.put("Spring_2_5_6", excludedVendorFiles);
        excludedTemplatesByVendor.put("Spring_3_0_2", excludedVendorFiles);
    }

    public String substitute(String key, String value) {
        // A null value is returned as null. Each placeholder in the map is replaced at its first
        // occurrence only, in the map's iteration order, which HashMap does not fix.
        if (value == null) {
            return null;
        }
        Set substitutionValues = substitutions.entrySet();
        for (Iterator it = substitutionValues.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            value = replaceFirstOccurrence(value, (String) entry.getKey(), (String) entry.getValue());
        }
        return value;
    }

    /**
     * Example: looking for "[PREFIX]" in "[PREFIX]Home.java" with "Loan" gives "LoanHome.java".
     * Later occurrences stay as they are, and a missing placeholder returns the original string
     * unchanged.
     */
    private String replaceFirstOccurrence(String originalString, String lookFor, String replaceWith) {

           int index = originalString.indexOf(lookFor);
           if (index < 0) return originalString;

           StringBuffer buffer = new StringBuffer();
           buffer.append(originalString.substring(0, index));
           buffer.append(replaceWith);

           int copyFromIndex = index + lookFor.length();
           // The tail is appended only when the match does not end the string.
           if (copyFromIndex < originalString.length()) {
              buffer.append(originalString.substring(copyFromIndex));
           }
           return buffer.toString();
    }


    /**
     * The map is rebuilt on each call. The timestamp is milliseconds since the epoch at that
     * moment, so it differs between wrapup runs.
     */
    private void initSubstitutions(NdPromProject rulesProject) throws NdConfigurationException,
            NdRomException {
        NdCodeGenerationOptions options = getDeploymentDefinition().getCodeGenerationOptions();
        substitutions = new HashMap();
        substitutions.put("[UID]", getDeploymentDefinition().getDeploymentEnvironmentEnum().createRmiUid());
        substitutions.put("[TIMESTAMP]", Long.toString(new Date().getTime()));
        substitutions.put("[PREFIX]", options.getClassNamePrefix());
        substitutions.put("[PACKAGE]", options.getSourcePackageName());
        substitutions.put("[PROJECT]", rulesProject.getDisplayName());
        substitutions.put("[SERVER]", getDeploymentDefinition().getRuleServerName());

    }

    /**
     * Returns true if the system definition's deployment environment is one of the "new web service" kinds.
     */
    public boolean isNewWebService() {
        // Without a system definition the answer is false; otherwise the name of the system
        // definition's deployment environment is compared with four names.
        if (this.systemDefinition == null) {
            return false;
        }

        String dEnv = systemDefinition.getDeploymentEnvironmentEnum().getName();
        return ((dEnv == "POJO_webservice") ||
                (dEnv == "Provider_webservice") ||
                (dEnv == "Json_RESTful") ||
                (dEnv == "POJO_Restful_webservice"));
    }

	/**
	 * Taken from the deployment definition, unlike isNewWebService, which reads the system
	 * definition's environment.
	 */
	public NdDeploymentEnvironment getDeploymentEnvironmentEnum() {
		return deploymentDefinition.getDeploymentEnvironmentEnum();
	}
}
