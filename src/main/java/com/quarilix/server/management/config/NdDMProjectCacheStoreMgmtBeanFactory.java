/*
 * Builds management beans for a project cache store, picking a default bean class when none is
 * named and a WMI or JMX publisher factory depending on whether .NET support is enabled. The
 * constructors fix the bean class and publisher, then newNdDMProjectCacheManagerMgmtBean creates a
 * bean that receives the deployment manager, cache manager and publisher factory ahead of any
 * configured arguments.
 */
package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.deploy.manager.management.NdDMProjectCacheStoreMgmtBean;

public class NdDMProjectCacheStoreMgmtBeanFactory extends NdMgmtBeanFactory {
    public NdDMProjectCacheStoreMgmtBeanFactory() {
        this(null);
    }

    public NdDMProjectCacheStoreMgmtBeanFactory(String javaName) {
        this(javaName, new Object[0]);
    }

    public NdDMProjectCacheStoreMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
        super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.NdDefaultDMProjectCacheStoreMgmtBean", javaMethodArg);
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // With .NET support the bean class becomes a sync variant; the overridden setJavaName
            // clears the default flag, so the flag is set again below after this call, and a null
            // name still counts as default.
            this.setJavaName("com.quarilix.server.deploy.manager.management.NdDMProjectCacheStoreSyncMgmtBean");
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.wmi.NdWMIDMProjectCacheStoreMgmtBeanPublisher", true));
        } else {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.jmx.NdJMXDMProjectCacheStoreMgmtBeanPublisher", true));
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

    public NdDMProjectCacheStoreMgmtBean newNdDMProjectCacheManagerMgmtBean(NdDeploymentManager deploymentManager, NdProjectCacheManager cacheManager) {
        // The configured arguments are saved so the finally block can put them back even when
        // construction throws, keeping later calls from inheriting these three.
        Object[] save = this.getJavaMethodArg();
        this.addJavaMethodArg(new Object[]{deploymentManager, cacheManager, this.getMgmtBeanPublisherFactory()});

        NdDMProjectCacheStoreMgmtBean mgmtBean;
        try {
            mgmtBean = (NdDMProjectCacheStoreMgmtBean)this.newInstance();
        } finally {
            this.setJavaMethodArg(save);
        }

        return mgmtBean;
    }
}
