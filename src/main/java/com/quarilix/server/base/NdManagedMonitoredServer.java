package com.quarilix.server.base;

import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdManagedMonitoredServer</CODE> is an interface which is
 * used by server managers to attach/detach exception/management listeners.
 */
public interface NdManagedMonitoredServer extends NdMonitoredServer
{
    /**
     * These Managed variants sit beside the inherited NdMonitoredServer listener methods and are
     * meant for server managers.
     */
    public void addManagedNdExceptionListener(NdExceptionListener listener);
    public void removeManagedNdExceptionListener(NdExceptionListener listener);

    /**
     * Management listeners also get a Managed pair of their own.
     */
    public void addManagedNdServerManagementListener(NdServerManagementListener listener);
    public void removeManagedNdServerManagementListener(NdServerManagementListener listener);
}
