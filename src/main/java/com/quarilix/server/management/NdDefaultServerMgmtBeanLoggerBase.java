/*
 * Creates, publishes and removes three kinds of logging monitors for a server: server-management,
 * service-manager and exception loggers. Each create method first checks the request with
 * verifyRequest against the list for its kind. It then builds a monitor through a factory keyed by
 * a class name, gives the monitor the logger name and registers it as a listener on the server or
 * on its service manager. publishLoggingMonitor and unpublishLoggingMonitor sort a monitor by its
 * runtime type into one of the three lists. The same lists feed getLoggingMonitorMgmtBeanNames and
 * are handed to deleteLoggingMgmtBeans in dispose.
 */
package com.quarilix.server.management;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdManagedMonitoredServer;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.config.NdServerManagementMonitorFactory;
import com.quarilix.server.config.NdServerMonitorFactory;
import com.quarilix.server.config.NdServiceManagerMonitorFactory;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerRuntimeException;
import com.quarilix.server.logging.NdExceptionLoggingMonitor;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.logging.NdServerManagementLoggingMonitor;
import com.quarilix.server.logging.NdServiceManagerLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.system.NdExceptionListener;

import java.util.Vector;

public abstract class NdDefaultServerMgmtBeanLoggerBase extends NdDefaultServerMgmtBeanBase {

    /**
     * Default monitor class names, used as factory keys by the createDefault methods.
     */
    static final String serverManagementLoggingMonitorClassName = "com.quarilix.server.logging.NdServerManagementLoggingMonitor";
    static final String serverExceptionLoggingMonitorClassName = "com.quarilix.server.logging.NdServerExceptionLoggingMonitor";
    static final String serviceManagerLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceManagerLoggingMonitor";
    /**
     * One list per logger kind, passed to verifyRequest, publishLoggerBean, unregisterBean,
     * getMgmtBeanNames and deleteLoggingMgmtBeans.
     */
    private Vector serverManagementLoggers = new Vector();
    private Vector serviceManagerLoggers = new Vector();
    private Vector exceptionLoggers = new Vector();

    public NdDefaultServerMgmtBeanLoggerBase(NdServer server,
                                             NdMgmtBeanPublisherFactory publisherFactory) {
        super(server, publisherFactory);
    }

    public String[] getLoggingMonitorMgmtBeanNames() {
        // The three lists are merged in a fixed order (server-management, then service-manager,
        // then exception) before names are resolved for the combined list.
        Vector allLoggers = new Vector();
        addAll(allLoggers, serverManagementLoggers);
        addAll(allLoggers, serviceManagerLoggers);
        addAll(allLoggers, exceptionLoggers);
        return getMgmtBeanNames(allLoggers);
    }

    public void createDefaultExceptionLogger(String loggerName) {
        createExceptionLogger(loggerName,
                serverExceptionLoggingMonitorClassName);
    }

    public void createExceptionLogger(String loggerName,
                                      String exceptionLoggingMonitorClassName) {
        NdExceptionListener exceptionLoggingMonitor = null;
        // The check runs first, before any factory or monitor is built.
        verifyRequest(loggerName, exceptionLoggingMonitorClassName, exceptionLoggers);
        // Any RuntimeException from building the factory, creating the monitor or the
        // NdLoggingMonitor cast is rethrown as NdLocalServerRuntimeException with the server id
        // and the cause. The cast throws a ClassCastException when the created class is not a
        // logging monitor. Registration with the server comes after the try block, so failures
        // there are not wrapped.
        try {
            NdServerMonitorFactory factory =
                    new NdServerMonitorFactory(exceptionLoggingMonitorClassName);
            exceptionLoggingMonitor =
                    factory.newExceptionListener(_server);
            ((NdLoggingMonitor) exceptionLoggingMonitor).setLoggerName(loggerName);
        } catch (RuntimeException e) {
            throw new NdLocalServerRuntimeException(getServer().getServerId(),
                    NdStrings.getString("CreationFailedFactory"), e);
        }

        ((NdManagedMonitoredServer) _server).addManagedNdExceptionListener(
                exceptionLoggingMonitor);
    }

    public void createDefaultServerMgmtLogger(String loggerName) {
        createServerMgmtLogger(loggerName,
                serverManagementLoggingMonitorClassName);
    }

    /**
     * The parameter hides the static field of the same name, so the caller's class name is the
     * factory key, not the default.
     */
    public void createServerMgmtLogger(String loggerName,
                                       String serverManagementLoggingMonitorClassName) {
        NdServerManagementListener serverManagementLoggingMonitor = null;
        verifyRequest(loggerName, serverManagementLoggingMonitorClassName, serverManagementLoggers);
        try {
            NdServerManagementMonitorFactory factory =
                    new NdServerManagementMonitorFactory(serverManagementLoggingMonitorClassName);
            serverManagementLoggingMonitor =
                    factory.newServerManagementMonitor(_server);
            ((NdLoggingMonitor) serverManagementLoggingMonitor).setLoggerName(loggerName);
        } catch (RuntimeException e) {
            throw new NdLocalServerRuntimeException(getServer().getServerId(),
                    NdStrings.getString("CreationFailedFactory"), e);
        }
        ((NdManagedMonitoredServer) _server).addManagedNdServerManagementListener(
                serverManagementLoggingMonitor);
    }

    public void createDefaultServiceManagerLogger(String loggerName) {
        createServiceManagerLogger(loggerName,
                serviceManagerLoggingMonitorClassName);
    }

    /**
     * The parameter hides the static default, as in createServerMgmtLogger. Unlike the other two
     * kinds, this monitor is attached to the server's service manager, so the server must be an
     * NdLocalServer for that cast.
     */
    public void createServiceManagerLogger(String loggerName,
                                           String serviceManagerLoggingMonitorClassName) {
        NdServiceManagerListener serviceLoggingMonitor = null;
        verifyRequest(loggerName, serviceManagerLoggingMonitorClassName, serviceManagerLoggers);
        try {
            NdServiceManagerMonitorFactory factory =
                    new NdServiceManagerMonitorFactory(serviceManagerLoggingMonitorClassName);
            serviceLoggingMonitor =
                    factory.newServiceManagerMonitor(_server);
            ((NdLoggingMonitor) serviceLoggingMonitor).setLoggerName(loggerName);
        } catch (RuntimeException e) {
            throw new NdLocalServerRuntimeException(getServer().getServerId(),
                    NdStrings.getString("CreationFailedFactory"), e);
        }

        ((NdLocalServer) _server).getManagedMonitoredServiceManager().addNdServiceManagerListener(
                serviceLoggingMonitor);
    }

    /**
     * Picks the bean interface name, the publisher class and the list from the monitor's runtime
     * type. Types are checked in the order server-management, service-manager, exception, and the
     * first match wins.
     */
    public void publishLoggingMonitor(NdLoggingMonitor loggingMonitor,
                                      NdServer server) {
        String publisherFactoryClassName = null;
        final String mgmtBeanInterfaceName;
        Vector loggerCache = null;
        if (loggingMonitor instanceof NdServerManagementLoggingMonitor) {
            mgmtBeanInterfaceName = "NdDefaultServerMgmtLoggingMonitorMgmtBean";

            // With .NET support disabled the JMX publisher is used, otherwise the WMI one.
            // Server-management and service-manager loggers share this publisher class and differ
            // only in bean interface name.
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                publisherFactoryClassName = "jmx.logger.NdJMXLoggingMonitorMgmtBeanPublisher";
            } else {
                publisherFactoryClassName = "wmi.logger.NdWMILoggingMonitorMgmtBeanPublisher";

            }
            loggerCache = serverManagementLoggers;
        } else if (loggingMonitor instanceof NdServiceManagerLoggingMonitor) {
            mgmtBeanInterfaceName = "NdDefaultServiceManagerLoggingMonitorMgmtBean";

            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                publisherFactoryClassName = "jmx.logger.NdJMXLoggingMonitorMgmtBeanPublisher";
            } else {
                publisherFactoryClassName = "wmi.logger.NdWMILoggingMonitorMgmtBeanPublisher";

            }
            loggerCache = serviceManagerLoggers;
        } else if (loggingMonitor instanceof NdExceptionLoggingMonitor) {
            mgmtBeanInterfaceName = "NdDefaultServerExceptionLoggingMonitorMgmtBean";
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                publisherFactoryClassName = "jmx.logger.NdJMXExceptionLoggingMonitorMgmtBeanPublisher";
            } else {
                publisherFactoryClassName = "wmi.logger.NdWMIExceptionLoggingMonitorMgmtBeanPublisher";
            }
            loggerCache = exceptionLoggers;
        } else {
            // The final local must be assigned on every path. loggerCache stays null here, so a
            // monitor of any other type is not published.
            mgmtBeanInterfaceName = null;
        }

        // The server argument, not this bean's own server, is passed on to publishLoggerBean.
        if (loggerCache != null) {
            publishLoggerBean(mgmtBeanInterfaceName,
                    publisherFactoryClassName,
                    loggingMonitor,
                    server,
                    loggerCache);
        }
    }

    /**
     * Synchronized on this bean. The first matching instanceof branch chooses the list given to
     * unregisterBean, and the result is cast to NdMgmtBean.
     */
    public synchronized void unpublishLoggingMonitor(NdLoggingMonitor loggingMonitor) {
        NdMgmtBean mgmtBean = null;
        if (loggingMonitor instanceof NdServerManagementLoggingMonitor &&
                serverManagementLoggers != null) {
            mgmtBean = (NdMgmtBean) unregisterBean(loggingMonitor,
                    serverManagementLoggers);
        } else if (loggingMonitor instanceof NdServiceManagerLoggingMonitor &&
                serviceManagerLoggers != null) {
            mgmtBean = (NdMgmtBean) unregisterBean(loggingMonitor,
                    serviceManagerLoggers);
        } else if (loggingMonitor instanceof NdExceptionLoggingMonitor && exceptionLoggers != null) {
            mgmtBean = (NdMgmtBean) unregisterBean(loggingMonitor,
                    exceptionLoggers);
        }

        // Null when no branch matched or unregisterBean returned null, and then no publisher is
        // touched.
        if (mgmtBean != null) {
            NdMgmtBeanPublisher mgmtBeanPublisher =
                    mgmtBean.getPublisher();
            mgmtBeanPublisher.unpublish();
        }

    }


    public void dispose() {
        // All three logger lists are cleared of beans before super.dispose runs, so the base class
        // is torn down last.
        deleteLoggingMgmtBeans(serverManagementLoggers);
        deleteLoggingMgmtBeans(serviceManagerLoggers);
        deleteLoggingMgmtBeans(exceptionLoggers);
        super.dispose();
    }

}
