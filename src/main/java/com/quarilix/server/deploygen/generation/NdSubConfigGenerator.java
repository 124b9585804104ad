package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.qdeployer.subconfig.NdJavaQDeployerSubConfig;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;

/**
 * Generates the subconfig context that is referenced in a deployment configuration file <managerName>.cfg
 *
 * @see NdQDeployerSubConfig
 */
public class NdSubConfigGenerator
{
    //-------------------------------------------------------------------------------
    //  instance data.
    //-------------------------------------------------------------------------------
    /**
     * The deployment being generated.
     */
    protected NdDeploymentDefinition _deploymentDefinition;
    /**
     * The system definition for the deployment being generated.
     */
    protected NdSystemDefinition _systemDefinition;

    //-------------------------------------------------------------------------------
    //  NdSubConfigGenerator()
    //-------------------------------------------------------------------------------
    /**
     * Creates a new instance of NdSubConfigGenerator for the given deployment definition.
     *
     * @param deploymentDefinition the deployment definition to be used to create the subconfig.
     * @param systemDefinition the system definition.
     */
    public NdSubConfigGenerator(NdDeploymentDefinition deploymentDefinition,
                                NdSystemDefinition systemDefinition)
    {
        // The fields are protected so that subclass initConfig methods can read the definitions
        // directly.
        _deploymentDefinition = deploymentDefinition;
        _systemDefinition = systemDefinition;
    }

    //-------------------------------------------------------------------------------
    //  createSubConfig()
    //-------------------------------------------------------------------------------
    /**
     * Creates the sub-config object for the
     * sub-config file [<i>managerName</i>.cfg].
     *
     * @return an NdQDeployerSubConfig.
     */
    public NdQDeployerSubConfig createSubConfig()
    {
        // The base creates a Java subconfig. Subclasses override createSubConfig to create their
        // own type and still call initConfig.
        NdJavaQDeployerSubConfig subConfig = new NdJavaQDeployerSubConfig();
        initConfig(subConfig);
        return subConfig;
    }

    //-------------------------------------------------------------------------------
    //  initConfig()
    //-------------------------------------------------------------------------------
    /**
     * Configures the newly created deployment subconfig for the given deployment manager.
     *
     * @param subConfig the newly created deployment subconfig.
     */
    protected void initConfig(NdQDeployerSubConfig subConfig)
    {
        // The code generation options must be non-null; most of the settings below are read from
        // them.
        NdCodeGenerationOptions codeGenOptions = _deploymentDefinition.getCodeGenerationOptions();
        // Any subconfig passed here must be an NdJavaQDeployerSubConfig, or the cast throws
        // ClassCastException.
        NdJavaQDeployerSubConfig javaSubConfig = (NdJavaQDeployerSubConfig)subConfig;

        javaSubConfig.setUseInCodeConfig(_deploymentDefinition.getUsingSourceCodeConfig());
        // The server superclass comes from the server type, the same value the server config
        // generator uses for its server factory.
        javaSubConfig.setServerClassName(_deploymentDefinition.getServerTypeEnum().getServerSuperClass());
        // The absolute-path flag is passed through unchanged, including null. The server config
        // generator treats null as false.
        javaSubConfig.setUseAbsolute(_deploymentDefinition.getUsingAbsolutePath());
        javaSubConfig.setUseDebugLogger(codeGenOptions.getUsingDebugLogger());
        javaSubConfig.setUseInitializer(codeGenOptions.getAppStartedOnInit());
        javaSubConfig.setDirectory(_systemDefinition.getTargetDirectory());
        javaSubConfig.setPackage(codeGenOptions.getSourcePackageName());
        javaSubConfig.setPrefix(codeGenOptions.getClassNamePrefix());
        javaSubConfig.setClientType(_deploymentDefinition.getClientType());

        String httpLoc = codeGenOptions.getServerConfigURL();
        // A null URL leaves the subconfig's default HTTP location unchanged.
        if (httpLoc != null)
            javaSubConfig.setHttpLocation(httpLoc);

        String deploymentEnv = _deploymentDefinition.getDeploymentEnvironment();
        // Exact, case-sensitive match with the constant on the left, so a null environment is not
        // an error and simply skips the virtual directory.
        if (".NET webservice".equals(deploymentEnv))
        {
            String virtualDirectory = _systemDefinition.getVirtualDirectory();
            javaSubConfig.setVirtualDirectory(virtualDirectory);
        }
        // The target language is set for every environment, after the .NET-specific setting.
        javaSubConfig.setTargetLanguage(_deploymentDefinition.getTargetLanguage());
    }
}
