/*
 * Produces deployment environment details for MDB deployments. generateDetails takes the details
 * built by the superclass and adds the reply flag and the request domain type, both read from the
 * system's environment settings.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.qdeployer.NdDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdMDBDeploymentEnvironmentDetails;

public class NdMDBDeploymentEnvironmentDetailsGenerator
    extends NdDeploymentEnvironmentDetailsGenerator {

    public NdMDBDeploymentEnvironmentDetailsGenerator(
        NdDeploymentDefinition deploymentDefinition,
        NdSystemDefinition systemDefinition) {
        super(deploymentDefinition, systemDefinition);
    }

    public NdDeploymentEnvironmentDetails generateDetails()
        throws NdConfigurationException {
        // The cast holds only if the superclass's details object is an
        // NdMDBDeploymentEnvironmentDetails, which is the type newDeploymentEnvironmentDetails
        // below creates.
        NdMDBDeploymentEnvironmentDetails details =
            (NdMDBDeploymentEnvironmentDetails)super.generateDetails();
        NdSystemEnvironmentSettings environmentSettings = _systemDefinition.
            getEnvironmentSettings();
        // The reply setting is stored as text through String.valueOf.
        details.setReply(String.valueOf(environmentSettings.getGenerateReply()));
        details.setRequestDomainType(environmentSettings.
            getMdbRequestDomainType());
        return details;
    }

    /**
     * Overridden to return the MDB subtype that generateDetails casts to.
     */
    public NdDeploymentEnvironmentDetails newDeploymentEnvironmentDetails() {
        return new NdMDBDeploymentEnvironmentDetails();
    }
}
