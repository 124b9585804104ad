package com.quarilix.server.deploygen.definitions.defaults;

/**
 * Provides the NdConfigDefinitionDefaults for each kind of configuration definition.
 */
public interface NdConfigDefinitionDefaultsProvider
{
    /**
     * Returns a set of defaults associated with rule service definitions.
     */
    NdConfigDefinitionDefaults getRuleServiceDefinitionDefaults();

    /**
     * Returns a set of defaults associated with deployment definitions.
     */
    NdConfigDefinitionDefaults getDeploymentDefinitionDefaults();

    /**
     * Returns a set of defaults associated with system definitions.
     */
    NdConfigDefinitionDefaults getSystemDefinitionDefaults();

    /**
     * Returns a set of defaults associated with code generation options.
     */
    NdConfigDefinitionDefaults getCodeGenerationDefaults();
    
    /**
     * Returns a set of defaults associated with Deployment Manager options.
     */
    NdConfigDefinitionDefaults getDeploymentManagerDefaults();
    
    /**
     * Returns a set of defaults associated with Remote Debugging options.
     */
    NdConfigDefinitionDefaults getRemoteDebuggingDefaults();
    
    /**
     * Returns a set of defaults associated with Value Mapper options.
     */
    NdConfigDefinitionDefaults getValueMapperDefaults();

    /**
     * Returns a set of defaults associated with System Environment settings.
     */
    NdConfigDefinitionDefaults getSystemEnvironmentDefaults();
} /* end of NdConfigDefinitionDefaultsProvider interface */
