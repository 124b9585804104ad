/*
 * Builds management beans for a deployment manager's server manager, using a default bean class
 * when none is named and a WMI or JMX publisher factory depending on whether .NET support is
 * enabled. newNdDeploymentManagerServerManagerMgmtBean puts the deployment manager, server manager
 * and publisher factory in front of the configured arguments for one construction and then
 * restores them.
 */
package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdManagedDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;

public class NdDMServerManagerMgmtBeanFactory extends NdMgmtBeanFactory {
    public NdDMServerManagerMgmtBeanFactory() {
        this(null);
    }

    public NdDMServerManagerMgmtBeanFactory(String javaName) {
        this(javaName, new Object[0]);
    }

    public NdDMServerManagerMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
        super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.NdDefaultDMServerManagerMgmtBean", javaMethodArg);
        // Both publisher factories are created with the default flag set, so useInConfig leaves
        // the publisher factory out of configuration unless it is replaced later.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.wmi.NdWMIDMServerManagerMgmtBeanPublisher", true));
        } else {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.jmx.NdJMXDMServerManagerMgmtBeanPublisher", true));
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

    public NdDMServerManagerMgmtBean newNdDeploymentManagerServerManagerMgmtBean(NdDeploymentManager deploymentManager, NdManagedDeploymentManagerServerManager serverManager) {
        // Restored in finally, so a throw from newInstance leaves the configured arguments
        // unchanged.
        Object[] save = this.getJavaMethodArg();
        this.addJavaMethodArg(new Object[]{deploymentManager, serverManager, this.getMgmtBeanPublisherFactory()});

        NdDMServerManagerMgmtBean mgmtBean;
        try {
            mgmtBean = (NdDMServerManagerMgmtBean)this.newInstance();
        } finally {
            this.setJavaMethodArg(save);
        }

        return mgmtBean;
    }
}
