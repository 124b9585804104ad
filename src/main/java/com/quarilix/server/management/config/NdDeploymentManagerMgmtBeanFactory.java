/*
 * Builds management beans for the deployment manager itself, using a default bean class when none
 * is named and a WMI or JMX publisher factory depending on whether .NET support is enabled.
 * newNdDeploymentManagerMgmtBean adds the deployment manager and publisher factory in front of the
 * configured arguments for a single construction.
 */
package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.management.NdDeploymentManagerMgmtBean;

public class NdDeploymentManagerMgmtBeanFactory extends NdMgmtBeanFactory {
    public NdDeploymentManagerMgmtBeanFactory() {
        this(null);
    }

    public NdDeploymentManagerMgmtBeanFactory(String javaName) {
        this(javaName, new Object[0]);
    }

    public NdDeploymentManagerMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
        super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.NdDefaultDeploymentManagerMgmtBean", javaMethodArg);
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.wmi.NdWMIDeploymentManagerMgmtBeanPublisher", true));
        } else {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.jmx.NdJMXDeploymentManagerMgmtBeanPublisher", true));
        }

        if (javaName == null) {
            this.setJavaNameDefault(true);
        }

    }

    @Override
    public void setJavaName(String javaName) {
        this.setJavaNameDefault(false);
        super.setJavaName(javaName);
    }

    public NdDeploymentManagerMgmtBean newNdDeploymentManagerMgmtBean(NdDeploymentManager deploymentManager) {
        Object[] save = this.getJavaMethodArg();
        // Only two leading arguments are passed here, whereas the sibling factories also pass a
        // second manager object.
        this.addJavaMethodArg(new Object[]{deploymentManager, this.getMgmtBeanPublisherFactory()});

        NdDeploymentManagerMgmtBean mgmtBean;
        try {
            mgmtBean = (NdDeploymentManagerMgmtBean)this.newInstance();
        } finally {
            // Restoring in finally keeps repeated calls from stacking these arguments onto the
            // configured ones.
            this.setJavaMethodArg(save);
        }

        return mgmtBean;
    }
}
