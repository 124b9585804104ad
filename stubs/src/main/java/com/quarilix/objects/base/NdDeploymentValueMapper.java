/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/** A value mapper that also names the deployment (client side) types of engine types. */
public interface NdDeploymentValueMapper extends NdValueMapper {
    NdDeploymentValueMapperConfig getConfiguration();

    Object getDefaultClientDeploymentType(NdClassLoadingContext context, NdExternalTypeDescriptor type);

    Object getDefaultDeploymentType(NdClassLoadingContext context, NdExternalTypeDescriptor type);

    Object getDeploymentType(NdClassLoadingContext context, String internalTypeName);
}
