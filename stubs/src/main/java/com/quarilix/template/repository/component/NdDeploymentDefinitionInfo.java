/* Stand-in for the rules repository (not rebuilt here): what a component knows of the deployment definitions it selected. */
package com.quarilix.template.repository.component;

public interface NdDeploymentDefinitionInfo
{
}
