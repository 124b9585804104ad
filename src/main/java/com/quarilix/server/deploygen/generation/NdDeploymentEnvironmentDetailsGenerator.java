/*
 * Builds deployment environment details by copying the vendor, environment and vendor tag list
 * from a system definition onto an object made by an overridable factory method. The base factory
 * returns null, so generateDetails returns null unless a subclass overrides
 * newDeploymentEnvironmentDetails. The deployment definition is only stored here, for subclasses
 * to use.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.qdeployer.NdDeploymentEnvironmentDetails;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdDeploymentEnvironmentDetailsGenerator 
{
	protected NdDeploymentDefinition _deploymentDefinition;
	protected NdSystemDefinition _systemDefinition;

    public NdDeploymentEnvironmentDetailsGenerator(final NdDeploymentDefinition deploymentDefinition, final NdSystemDefinition systemDefinition) 
    {
        _deploymentDefinition = deploymentDefinition;
        _systemDefinition = systemDefinition;
    }
    
    public NdDeploymentEnvironmentDetails generateDetails() throws NdConfigurationException 
    {
        try 
        {
			final NdDeploymentEnvironmentDetails deploymentEnvironmentDetails = newDeploymentEnvironmentDetails();
			// When the factory gives no instance, as the base class does, population is skipped
			// and null goes back to the caller.
			if (deploymentEnvironmentDetails != null) {
				deploymentEnvironmentDetails.setVendor(_systemDefinition.getVendor());
				deploymentEnvironmentDetails
						.setDeploymentEnvironment(_systemDefinition.getDeploymentEnvironmentEnum());
				deploymentEnvironmentDetails.setTagList(_systemDefinition.getEnvironmentSettings().getVendorTagList());
			}
			return deploymentEnvironmentDetails;
		} catch (NdConfigurationException e) 
        {
			// Configuration errors from reading the system definition leave as an unchecked
			// wrapper, not as the declared checked exception.
			throw new NdWrappedRuntimeException(e);
		}
    }
    
    protected NdDeploymentEnvironmentDetails newDeploymentEnvironmentDetails()
    {
        return null;
    }
}
