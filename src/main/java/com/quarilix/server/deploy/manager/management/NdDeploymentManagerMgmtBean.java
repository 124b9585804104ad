/*
 * Management interface for a deployment manager, extending the exception management bean contract:
 * callers read names of related beans, create loggers, request a per-project reset and switch
 * notifications.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.management.NdExceptionMgmtBean;

public interface NdDeploymentManagerMgmtBean extends NdExceptionMgmtBean {
    public String[] getServerManagerMgmtBeanNames();
    public String[] getProjectLoaderMgmtBeanNames();
    public String getCacheStoreMgmtBeanName();
    public String[] getDMLoggerMgmtBeanNames();
    public void createDefaultDeploymentManagerLogger(String loggerName);
    public void createDeploymentManagerLogger(String loggerName, String monitorClass);
    public void createDefaultExceptionLogger(String loggerName);
    public void createExceptionLogger(String loggerName, String monitorClass);
    public void requestReset(String projectId);

    /**
     * Paired with isNotificationEnabled as a readable and writable boolean flag.
     */
    public void setNotificationEnabled(boolean enabled);
    public boolean isNotificationEnabled();
}
