package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobInfo;

import java.util.Set;

/**
 * The JAX-RS application of the DM web application: the standard DMP endpoints and JSON support
 * of its base, the deployment manager resource and the compilation job resource.
 */
public class NdDMPComponent extends NdAbstractDMPComponent
{
    @Override
    public Set<Class<?>> getClasses()
    {
        Set<Class<?>> classes = super.getClasses();
        classes.add(NdDMPDeploymentManager.class);
        classes.add(NdDMK8sJobInfo.class);
        return classes;
    }
}
