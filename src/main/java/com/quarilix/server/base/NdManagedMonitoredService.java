package com.quarilix.server.base;

import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdManagedMonitoredService</CODE> is an interface which is
 * used by server managers to attach/detach exception/service listeners.
 */
public interface NdManagedMonitoredService extends NdMonitoredService
{
    /**
     * These Managed variants sit beside the inherited NdMonitoredService listener methods and are
     * meant for server managers.
     */
    public void addManagedNdServiceListener(NdServiceListener listener);
    public void removeManagedNdServiceListener(NdServiceListener listener);

    public void addManagedNdExceptionListener(NdExceptionListener listener);
    public void removeManagedNdExceptionListener(NdExceptionListener listener);
}
