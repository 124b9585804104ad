/*
 * Produces deployment-environment details for web-service deployments, keeping all of the EJB
 * details generator's behavior except which details object gets filled.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.qdeployer.NdDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdWebDeploymentEnvironmentDetails;

public class NdWebServiceDeploymentEnvironmentDetailsGenerator extends NdEJBDeploymentEnvironmentDetailsGenerator
{
    /**
     * Constructor for generator of details for deployment environment.
     *
     * @param deploymentDefinition the deployment definition.
     * @param systemDefinition     the system definition.
     */
    public NdWebServiceDeploymentEnvironmentDetailsGenerator(NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition)
    {
        super(deploymentDefinition, systemDefinition);
    }

    /**
     * Each call returns a new NdWebDeploymentEnvironmentDetails in place of the parent's details
     * type.
     */
    @Override
    public NdDeploymentEnvironmentDetails newDeploymentEnvironmentDetails()
    {
        return new NdWebDeploymentEnvironmentDetails();
    }
}
