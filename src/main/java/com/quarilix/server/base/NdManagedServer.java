package com.quarilix.server.base;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.management.NdServerMgmtBean;
import com.quarilix.util.logging.NdLogManager;

/**
 * <P>An <CODE>NdManagedServer</CODE> is an interface implemented
 * by a server in order to provide server management services.
 *
 * @see NdManagedService
 * @see NdManagedServiceManager
 */
public interface NdManagedServer
{
    /**
     * These accessors let a server manager reach this server's configuration, its managers, its
     * log manager and its management bean.
     */
    public NdServerConfig getServerConfig();
    public NdServerManager[] getServerManagers();
    public NdLogManager getLogManager();
    public NdServerMgmtBean getServerMgmtBean();
}
