/*
 * Declares the server-wide management bean. It gives the server name and its service beans' names,
 * accepts a shutdown request, and creates loggers for service manager, server management and
 * exception output, each in a classpath-only form and a form that also takes a directory.
 */
package com.quarilix.server.management;

public interface NdServerMgmtBean extends NdLoggingMonitorMgmtMgmtBean, NdExceptionMgmtBean {
    public String getServerName();
    public void requestShutdown();
    /**
     * This returns names rather than bean objects, so callers look the beans up by name.
     */
    public String[] getServiceMgmtBeanNames();

    public void createDefaultServiceManagerLogger(String classpath);
    public void createServiceManagerLogger(String classpath, String directory);

    public void createDefaultServerMgmtLogger(String classpath);
    public void createServerMgmtLogger(String classpath, String directory);

    public void createDefaultExceptionLogger(String classpath);
    public void createExceptionLogger(String classpath, String directory);
}
