/*
 * Makes deployment environment details generation produce NdEJBDeploymentEnvironmentDetails
 * instances, and passes the definitions unchanged to the base constructor.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.qdeployer.NdDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdEJBDeploymentEnvironmentDetails;

public class NdEJBDeploymentEnvironmentDetailsGenerator extends
    NdDeploymentEnvironmentDetailsGenerator
{
    
    public NdEJBDeploymentEnvironmentDetailsGenerator(NdDeploymentDefinition deploymentDefinition,
                    NdSystemDefinition systemDefinition)
    {
        super( deploymentDefinition, systemDefinition );
    } // end constructor
    
    @Override
    public NdDeploymentEnvironmentDetails newDeploymentEnvironmentDetails()
    {
        // Only the kind of details object differs; any filling-in is left to the base generator.
        return new NdEJBDeploymentEnvironmentDetails();
    }
    
}
