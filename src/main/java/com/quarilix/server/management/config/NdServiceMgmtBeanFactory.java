package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.management.NdServiceMgmtBean;

/**
 * Class that constructs NdServiceMgmtBean creation handler.
 * <p>
 * This default implementation will construct the service management bean publisher factory using by default the JMX publisher.
 * The .NET WMI publisher is used if .NET support is enabled.
 * If a vendor specific implementation is required, then the provided NdMgmtBeanPublisherFactory should be replaced with the desired publisher factory.
 * 
 * @see com.quarilix.server.management.NdServiceMgmtBean
 */
public class NdServiceMgmtBeanFactory extends NdMgmtBeanFactory
{

    /**
     * Construct an instance
     */

    public NdServiceMgmtBeanFactory() {
        // The no-argument form selects the default bean class and passes no constructor arguments.
        this(null);
    }

    /**
     * Construct an instance
     * @param javaClassname Java class name or null for the default bean
     */

    public NdServiceMgmtBeanFactory(String javaClassname) {
        this(javaClassname, new Object[0]);
    }

    /**
     * Construct an instance
     * @param javaClassname Java class name or null for the default bean
     * @param javaMethodArg Array of objects passed to the bean constructor
     */

    public NdServiceMgmtBeanFactory(String javaClassname, Object[] javaMethodArg) {
        // A null class name falls back to the default service bean class. The given argument array
        // is handed to the base factory unchanged.
        super( ( javaClassname != null ? javaClassname : "com.quarilix.server.management.NdDefaultServiceMgmtBean"), javaMethodArg);
        // The publisher is chosen once, at construction. WMI is used when .NET support is enabled,
        // JMX otherwise, and a later change of that setting does not affect this factory.
        if (NdDotNETLib.isDotNETSupportEnabled()) setMgmtBeanPublisherFactory( new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.NdWMIServiceMgmtBeanPublisher", true) );
        else setMgmtBeanPublisherFactory( new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.NdJMXServiceMgmtBeanPublisher", true) );
    }

    /**
     * Create a NdServiceMgmtBean instance from the configuration factory
     * @param server NdServer instance
     * @param service NdService instance for which this mgmt bean is created
     * @return NdServiceMgmtBean instance
     */

    public NdServiceMgmtBean newNdServiceManagementBean(NdServer server, NdService service) {
        // Save the configured arguments so that the server, service and publisher factory are
        // added only for this one instantiation.
        Object[] saveMethodArg = getJavaMethodArg();
        addJavaMethodArg( new Object[] { server, service, getMgmtBeanPublisherFactory() });
        Object object = null;
        try {
            object = newInstance();
        } 
        finally {
            // Restoring in finally means a failing newInstance does not leave the extra arguments
            // in place for the next call.
            setJavaMethodArg(saveMethodArg);
        }
        // This throws ClassCastException if the configured class is not an NdServiceMgmtBean.
        return (NdServiceMgmtBean) object;
    }

}
