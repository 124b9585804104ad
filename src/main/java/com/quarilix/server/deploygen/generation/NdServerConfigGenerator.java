/*
 * Turns a project plus its rule-service, deployment and system definitions into a rules server
 * configuration with a single rules service. The constructor opens a new repository connection and
 * resolves a storage workspace connection from it, which configureRulesProjectLoader later hands
 * to the project loader and may rewrite. createServerConfig is the entry point: it builds an empty
 * server config, then the server-level initConfig fills it and calls createServiceConfig, whose
 * own initConfig overload sets entry points, session, loader, agent factories, value mapping and
 * recycling. The deployment definition's threaded flag and server type decide which implementation
 * class names are written at both levels.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceAgentValueMapperFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.deploy.NdDeployServiceSessionConfig;
import com.quarilix.server.deploy.NdServiceExceptionEventsEnabler;
import com.quarilix.server.deploy.NdServiceQuestionsEventsEnabler;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentRuntimeException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdValueMapperOptions;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class NdServerConfigGenerator
{
    private final NdPromProject project;
    private final NdRuleServiceDefinition ruleServiceDefinition;
    private final NdDeploymentDefinition deploymentDefinition;
    private final NdSystemDefinition systemDefinition;
    /**
     * Derived from the new connection made in the constructor; configureRulesProjectLoader may
     * reset its repository folder or add to its connection arguments while building the loader.
     */
    private final NdWorkspaceConnection workspaceConnection;

    public NdServerConfigGenerator(final NdPromProject project, final NdRuleServiceDefinition ruleServiceDefinition,
                                   final NdDeploymentDefinition deploymentDefinition,
                                   final NdSystemDefinition systemDefinition)
    {
        this.project = project;

        final NdRepositoryConnection repositoryConnection =
            this.project.getRomConnectionContext().getRepositoryConnection();

        NdRepositoryConnection connection;

        try
        {
            // The new connection takes the same connection arguments and class-loading context as
            // the project's current repository connection.
            connection =
                NdRomFactory.newRepositoryConnection(repositoryConnection
                    .getConnectionArgs(), repositoryConnection.getClassLoadingContext());
        }
        catch (final NdRomConnectionException e)
        {
            // A connection failure becomes an unchecked deployment exception with a localized
            // message, so construction fails instead of leaving workspaceConnection unset.
            throw new NdDeploymentRuntimeException(NdStrings
                .getString("CouldNotCloneRepositoryConnection"), e);
        }

        // The cast requires the new connection to also be a workspace connection; the workspace
        // connection manager then maps it to its storage workspace connection.
        workspaceConnection = this.project.getRomConnectionContext()
            .getConnectionManager().getWorkspace().getWorkspaceConnectionManager()
            .getStorageWorkspaceConnection((NdWorkspaceConnection) connection);

        this.ruleServiceDefinition = ruleServiceDefinition;
        this.deploymentDefinition = deploymentDefinition;
        this.systemDefinition = systemDefinition;
    }

    protected NdDeploymentDefinition getDeploymentDefinition()
    {
        return deploymentDefinition;
    }

    protected NdRuleServiceDefinition getRuleServiceDefinition()
    {
        return ruleServiceDefinition;
    }

    protected NdSystemDefinition getSystemDefinition()
    {
        return systemDefinition;
    }

    /**
     * Entry point for generation; any NdDeploymentGenerationException from building the service
     * config propagates unchanged to the caller.
     */
    public NdDeployRulesServerConfig createServerConfig(final NdDeploymentManagerConfig config)
        throws NdDeploymentGenerationException
    {
        // Starts with an empty service array; initConfig replaces it with the one generated
        // service.
        final NdDeployRulesServerConfig serverConfig =
            new NdDeployRulesServerConfig(deploymentDefinition.getRuleServerName(),
                new NdDeployRulesServiceConfig[] {});
        initConfig(serverConfig, config);
        return serverConfig;
    }

    protected void initConfig(final NdDeployRulesServerConfig config,
                              final NdDeploymentManagerConfig managerConfig)
        throws NdDeploymentGenerationException
    {
        config.setDeploymentEnvironment(getConfigDeploymentEnvironment());
        // The threaded flag picks the asynchronous exception multicaster class, matching the
        // threaded or non-threaded choice made for the service agents in
        // configureServiceAgentFactories.
        config.setServerAsyncExceptionMulticasterFactory(new NdServerAsyncExceptionMulticasterFactory(
            deploymentDefinition.getThreaded().booleanValue() ? "com.quarilix.system.NdAsyncExceptionMulticaster"
                    : "com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster"));

        config
            .setDeployRulesServiceConfig(new NdDeployRulesServiceConfig[] { createServiceConfig(ruleServiceDefinition) });

        // The server factory's class is taken from the server type enum's superclass name.
        config.getServerFactory().setJavaName(
            deploymentDefinition.getServerTypeEnum().getServerSuperClass());
    }

    /**
     * Hook for subclasses that need a different environment string; by default it is the
     * deployment definition's value.
     */
    protected String getConfigDeploymentEnvironment()
    {
        return deploymentDefinition.getDeploymentEnvironment();
    }

    protected NdDeployRulesServiceConfig createServiceConfig(final NdRuleServiceDefinition definition)
        throws NdDeploymentGenerationException
    {
        // The pool size argument carries the pooling policy as encoded by getRuleAgentPoolSize,
        // for example -1 for the dynamic policy.
        final NdDeployRulesServiceConfig config =
            new NdDeployRulesServiceConfig(ruleServiceDefinition.getRuleServiceName(),
                "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory",
                null,
                "com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext",
                null,
                null,
                getRuleAgentPoolSize(),
                null,
                0);
        initConfig(config, definition);
        return config;
    }

    protected void initConfig(final NdDeployRulesServiceConfig config,
                              final NdRuleServiceDefinition definition)
        throws NdDeploymentGenerationException
    {
        final NdDeployRulesServiceEntryPointConfig[] entryPoints = definition.getEntryPoints();

        config.getDeployRulesServiceClientContextFactory().setDeployRulesServiceEntryPointConfig(
            entryPoints);

        final Integer maxIterations = definition.getMaxIterations();

        // When no maximum is defined, the client context factory keeps whatever invocation limit
        // it already has.
        if (maxIterations != null)
        {
            config.getDeployRulesServiceClientContextFactory().setMaxServiceInvocationCount(
                maxIterations);
        }

        // Only stateful servers get a session configuration; other server types leave it unset.
        if (deploymentDefinition.getServerTypeEnum() == NdDeploymentConstants.ServerType.STATEFUL)
        {
            config.setDeployServiceSessionConfig(createDeploySessionConfig());
        }

        // The loader is configured before the extractor location below, because that step reads
        // the innovator loader factory back from the same factory-factory.
        configureRulesProjectLoader(config);
        configureServiceAgentFactories(config);

        final String extractorLocation = definition.getExtractorLocation();

        // The extractor location is applied only when both it and an innovator loader factory are
        // present; otherwise it is skipped without error.
        if (extractorLocation != null)
        {
            final NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory =
                config.getRulesServiceAgentFactoryFactory()
                    .getRulesProjectInnovatorLoaderFactory();

            if (rulesProjectInnovatorLoaderFactory != null)
            {
                rulesProjectInnovatorLoaderFactory.setExtractorLocation(extractorLocation);
            }
        }

        final String serviceAgentValueMapperFactoryClass =
            deploymentDefinition.getDeploymentEnvironmentEnum()
                .getServiceAgentValueMapperFactoryClass();

        // Environments that name no value mapper factory class keep the config's existing value
        // mapper factory.
        if (serviceAgentValueMapperFactoryClass != null)
        {
            config.setServiceAgentValueMapperFactory(new NdServiceAgentValueMapperFactory(
                serviceAgentValueMapperFactoryClass));
        }

        final NdValueMapperOptions valueMapperOptions = ruleServiceDefinition.getValueMapperOptions();
        // The four options are passed in the order calendar, money, primitive, then array and
        // association.
        final NdDeploymentValueMapperConfig valueMapperConfig =
            new NdDeploymentValueMapperConfig(valueMapperOptions
                .getUsingNativeTypesForCalendarValues(), valueMapperOptions
                .getUsingNativeTypesForMoneyValues(), valueMapperOptions
                .getUsingNativeTypesForPrimitiveValues(), valueMapperOptions
                .getUsingNativeTypesForArrayAndAssociation());

        config.getServiceAgentValueMapperFactory().setDeploymentValueMapperConfig(valueMapperConfig);

        config.setUseDeploymentClassLoadingContext(deploymentDefinition
            .getDeploymentEnvironmentEnum().getUseDeploymentClassLoadingContext());

        final NdDeploymentConstants.RecyclePolicy recyclePolicyEnum =
            deploymentDefinition.getRecyclePolicyEnum();

        // Recycle policy is written as its integer code only when the deployment defines one.
        if (recyclePolicyEnum != null)
        {
            config.setRecyclePolicy(recyclePolicyEnum.getIntValue());
        }
    }

    /**
     * Builds a fresh project loader factory for this project, adjusts the file repository folder
     * for the deployment when needed, and installs the loader on the service config.
     */
    private void configureRulesProjectLoader(final NdDeployRulesServiceConfig config)
        throws NdDeploymentGenerationException
    {
        NdRulesProjectInnovatorLoaderFactory factory = new NdRulesProjectInnovatorLoaderFactory();
        factory.setProject(project.getLocation().toString());

        final NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory =
            config.getRulesServiceAgentFactoryFactory()
                .getRulesProjectInnovatorLoaderFactory();

        // Carries over the map-all-properties setting from a loader factory already present;
        // without one the new factory keeps its own default.
        if (rulesProjectInnovatorLoaderFactory != null)
        {
            factory.setMapAllPropertiesEnabled(rulesProjectInnovatorLoaderFactory
                .isMapAllPropertiesEnabled());
        }

        // Folder rewriting happens only for file-based workspace connections and only when no
        // serialized project loader factory is configured.
        if (workspaceConnection instanceof NdFileRepositoryConnection)
        {
            final NdFileRepositoryConnection fileWorkspaceConnection =
                (NdFileRepositoryConnection) workspaceConnection;

            if (config.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory() == null)
            {
                final String repositoryFolder = fileWorkspaceConnection.getRepositoryFolder();

                // The check runs on the raw folder text, while repositoryFolder holds the value
                // returned by getRepositoryFolder.
                final boolean containsEnv =
                    NdSystemProperties.containsEnv(fileWorkspaceConnection
                        .getRawRepositoryFolder());

                // A folder written with environment references is not rewritten by default, so the
                // reference itself stays in the generated configuration.
                boolean interpolate = !containsEnv;

                // With preserving enabled, a connection already flagged to disable interpolation
                // is never rewritten; otherwise, if the raw folder uses environment references,
                // that flag is added to the connection arguments.
                if (deploymentDefinition.isPreserveVariableReferencesEnabled() != null
                    && deploymentDefinition.isPreserveVariableReferencesEnabled())
                {
                    final Hashtable connectionArgs = workspaceConnection.getConnectionArgs();

                    if (Boolean.TRUE.equals(connectionArgs
                        .get("com_quarilix_repository_disablevariableinterpolation")))
                    {
                        interpolate = false;
                    }
                    else if (containsEnv)
                    {
                        connectionArgs.put("com_quarilix_repository_disablevariableinterpolation",
                            Boolean.TRUE);
                    }
                }

                // Two of the four flag/path combinations change the folder: absolute flag set with
                // a relative path such as "repo" becomes its canonical absolute path; flag unset
                // with an absolute path becomes relative to the target directory. The other two
                // keep the folder as it is.
                if (interpolate)
                {
                    final boolean absolute = new File(repositoryFolder).isAbsolute();

                    final boolean absolutePathFlag =
                        getDeploymentDefinition().getUsingAbsolutePath() != null
                                && getDeploymentDefinition().getUsingAbsolutePath().booleanValue();

                    if (absolutePathFlag && !absolute)
                    {
                        String canonicalPath;

                        try
                        {
                            canonicalPath = new File(repositoryFolder).getCanonicalPath();
                        }
                        catch (final IOException e)
                        {
                            // Canonical path resolution can fail on I/O, and that failure is
                            // rethrown unchecked.
                            throw new NdWrappedRuntimeException(e);
                        }

                        fileWorkspaceConnection.setRepositoryFolder(canonicalPath);
                    }
                    else if (!absolutePathFlag && absolute)
                    {
                        final String relativePath =
                            NdServiceConfig.createRelativePath(
                                new File(getSystemDefinition().getTargetDirectory())
                                    .getAbsolutePath(), repositoryFolder);

                        // When no relative path can be built, the folder from getRepositoryFolder
                        // is written back in absolute form.
                        if (relativePath == null)
                        {
                            fileWorkspaceConnection.setRepositoryFolder(repositoryFolder);
                        }
                        else
                        {
                            fileWorkspaceConnection.setRepositoryFolder(relativePath);
                        }
                    }
                }
            }
        }

        final NdInnovatorRepositoryAccessorFactory innovatorAccessorFactory =
            new NdInnovatorRepositoryAccessorFactory();
        innovatorAccessorFactory.setWorkspaceConnection(workspaceConnection);
        // The encryption manager config is passed on only when the workspace repository config has
        // one.
        if (project.getWorkspace().getRepositoryConfig().getRepositoryEncryptionManagerConfig() != null )
        {
            innovatorAccessorFactory.setRepositoryEncryptionManagerConfig(project.getWorkspace().getRepositoryConfig().getRepositoryEncryptionManagerConfig());
        }
        
        factory.setInnovatorRepositoryAccessorFactory(innovatorAccessorFactory);

        // Installs the new loader factory, replacing any loader factory set earlier on this
        // service config.
        config.getRulesServiceAgentFactoryFactory().setRulesProjectLoaderFactory(factory);
    }

    /**
     * Question events are enabled only for stateful servers; exception events are enabled in every
     * case.
     */
    private NdDeployServiceSessionConfig createDeploySessionConfig()
    {
        final NdDeployServiceSessionConfig config = new NdDeployServiceSessionConfig();

        config.setServiceExceptionEventsEnabler(new NdServiceExceptionEventsEnabler());

        if (deploymentDefinition.getServerTypeEnum() == NdDeploymentConstants.ServerType.STATEFUL)
        {
            config.setServiceQuestionsEventsEnabler(new NdServiceQuestionsEventsEnabler());
        }

        return config;
    }

    /**
     * The five class names are picked as one set from the threaded flag, so agent factory,
     * resetter, reloader and both exception multicasters always all come from the threaded group
     * or all from the non-threaded group.
     */
    private void configureServiceAgentFactories(final NdDeployRulesServiceConfig config)
    {
        try
        {
            String agentFactoryName;
            String resetterName;
            String reloaderName;
            String runtimeExceptionName;
            String threadGroupsExceptionName;

            if (deploymentDefinition.getThreaded())
            {
                agentFactoryName = "com.quarilix.server.rules.NdScriptRulesServiceAgentFactory";
                resetterName =
                    "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread";
                reloaderName =
                    "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderThread";
                runtimeExceptionName = "com.quarilix.server.local.NdServiceExceptionMulticaster";
                threadGroupsExceptionName =
                    "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster";
            }
            else
            {
                agentFactoryName =
                    "com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory";
                resetterName = "com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase";
                reloaderName = "com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase";
                runtimeExceptionName =
                    "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster";
                threadGroupsExceptionName =
                    "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster";
            }

            config.getServiceAgentFactoryFactory().setJavaName(agentFactoryName);

            config.setServiceAgentResetterFactory(new NdServiceAgentResetterFactory(resetterName));
            config.setServiceAgentReloaderFactory(new NdServiceAgentReloaderFactory(reloaderName));

            config
                .setServiceRuntimeExceptionMulticasterFactory(new NdServiceRuntimeExceptionMulticasterFactory(
                    runtimeExceptionName));
            config
                .setServiceThreadGroupsExceptionMulticasterFactory(new NdServiceThreadGroupsExceptionMulticasterFactory(
                    threadGroupsExceptionName));
        }
        catch (NdDeploymentRuntimeException e)
        {
            // passed on to the caller, so generation does not go on with a partial configuration
            throw e;
        }
    }

    /**
     * Maps the pooling policy to the pool size: container-managed gives -2, dynamic gives -1, and
     * any other policy, including none, uses the configured agent count, so a fixed pool of 5
     * agents yields 5.
     */
    private int getRuleAgentPoolSize()
    {
        final NdDeploymentConstants.RuleAgentPoolingPolicy ruleAgentPoolingPolicyEnum =
            deploymentDefinition.getRuleAgentPoolingPolicyEnum();

        if (ruleAgentPoolingPolicyEnum == NdDeploymentConstants.RuleAgentPoolingPolicy.CONTAINER_MANAGED)
        {
            return -2;
        }

        if (ruleAgentPoolingPolicyEnum == NdDeploymentConstants.RuleAgentPoolingPolicy.DYNAMIC)
        {
            return -1;
        }

        return deploymentDefinition.getNumRuleAgents();
    }
}
