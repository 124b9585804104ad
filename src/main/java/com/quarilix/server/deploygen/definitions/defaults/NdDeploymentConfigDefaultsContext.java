package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;

import java.io.File;

/**
 *
 * Context containing NdDeploymentDefinition,
 * NdRepositoryConnection, NdRuleServiceDefinition,
 * NdDeploymentEnvironmentMgr and related objects.
 */
public interface NdDeploymentConfigDefaultsContext extends NdConfigDefaultsContext
{
    /**
     * Gets the NdDeploymentEnvironmentMgr
     * for this object.
     */
    NdDeploymentEnvironmentMgr getEnvironmentMgr();

    /**
     * Retrieves the NdRepositoryConnection object
     * for the associated rule service.
     */
    NdRepositoryConnection getRepositoryConnection();

    /**
     * Retrieves the NdDeploymentDefinition object
     * related to this context.
     */
    NdDeploymentDefinition getDeploymentDefinition();

    /**
     * Retrieves the NdRuleServiceDefinition object
     * for the associated rule service.
     */
    NdRuleServiceDefinition getRuleServiceDefinition();

    /**
     * Retrieves the NdSystemDefinition object
     * for the associated rule service.
     */
    NdSystemDefinition getSystemDefinition();

    /**
     * Sets the NdRepositoryConnection object
     * for the associated rule service.
     */
    void setRepositoryConnection( NdRepositoryConnection connectionDef );

    /**
     * Sets the NdRuleServiceDefinition object
     * for the associated rule service.
     */
    void setRuleServiceDefinition( NdRuleServiceDefinition ruleServiceDef );

    /**
     * Sets the NdDeploymentDefinition object
     */
    void setDeploymentDefinition( NdDeploymentDefinition deploymentDef );

    /**
     * Sets the NdSystemDefinition object
     */
    void setSystemDefinition( NdSystemDefinition systemDef );

    /**
     * Sets the user's current working directory
     */
    void setWorkingDirectory( File workingDir );

    /**
     * Retrieves the user's current working directory
     */
    File getWorkingDir();

    /**
     * Sets the deployment targetDirectory or the directory
     * where deployment is being performed.
     */
    void setTargetDirectory( String targetDir );

    /**
     * Retrieves the deployment targetDirectory or the directory
     * where deployment is being performed.
     */
    String getTargetDirectory();
}
