/*
 * Builds management beans for a rules project loader, using a default bean class when none is
 * named and a WMI or JMX publisher factory depending on whether .NET support is enabled. Each
 * create method temporarily puts the deployment manager, loader factory and publisher factory in
 * front of the configured arguments, builds the bean through the inherited newInstance, and
 * restores the arguments. The two create overloads differ only in the type of loader factory they
 * accept.
 */
package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.management.NdDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;

public class NdDMRulesProjectLoaderMgmtBeanFactory extends NdMgmtBeanFactory {
    public NdDMRulesProjectLoaderMgmtBeanFactory() {
        this(null);
    }

    public NdDMRulesProjectLoaderMgmtBeanFactory(String javaName) {
        this(javaName, new Object[0]);
    }

    public NdDMRulesProjectLoaderMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
        super(javaName != null ? javaName : "com.quarilix.server.deploy.manager.management.NdDefaultDMRulesProjectLoaderMgmtBean", javaMethodArg);
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.wmi.NdWMIDMRulesProjectLoaderMgmtBeanPublisher", true));
        } else {
            this.setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.deploy.manager.management.jmx.NdJMXDMRulesProjectLoaderMgmtBeanPublisher", true));
        }

        // This runs last, after the publisher factory is chosen, so obtainIsDefault and
        // useInConfig treat the built-in class name as default and leave it out of configuration.
        if (javaName == null) {
            this.setJavaNameDefault(true);
        }

    }

    @Override
    public void setJavaName(String javaName) {
        this.setJavaNameDefault(false);
        super.setJavaName(javaName);
    }

    public NdDMRulesProjectLoaderMgmtBean newNdRulesProjectLoaderMgmtBean(NdDeploymentManager deploymentManager, NdRulesProjectLoaderFactory rulesProjectLoader) {
        Object[] save = this.getJavaMethodArg();
        // Example: with configured arguments [a], the bean is built with [deploymentManager,
        // rulesProjectLoader, publisherFactory, a], and the finally block puts back [a].
        this.addJavaMethodArg(new Object[]{deploymentManager, rulesProjectLoader, this.getMgmtBeanPublisherFactory()});

        NdDMRulesProjectLoaderMgmtBean mgmtBean;
        try {
            mgmtBean = (NdDMRulesProjectLoaderMgmtBean)this.newInstance();
        } finally {
            this.setJavaMethodArg(save);
        }

        return mgmtBean;
    }

    /**
     * Same steps as the overload above, for a serialized loader factory.
     */
    public NdDMRulesProjectLoaderMgmtBean newNdRulesProjectLoaderMgmtBean(NdDeploymentManager deploymentManager, NdSerializedRulesProjectLoaderFactory rulesProjectLoader) {
        Object[] save = this.getJavaMethodArg();
        this.addJavaMethodArg(new Object[]{deploymentManager, rulesProjectLoader, this.getMgmtBeanPublisherFactory()});

        NdDMRulesProjectLoaderMgmtBean mgmtBean;
        try {
            mgmtBean = (NdDMRulesProjectLoaderMgmtBean)this.newInstance();
        } finally {
            this.setJavaMethodArg(save);
        }

        return mgmtBean;
    }
}
