package com.quarilix.server.base;

import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdMonitoredServer</CODE> is an interface which is used to
 * monitor activity on a server.
 */
public interface NdMonitoredServer
{
    /**
     * Listeners registered here observe the server. Managers use the Managed variants in
     * NdManagedMonitoredServer.
     */
    public void addNdExceptionListener(NdExceptionListener listener);
    public void removeNdExceptionListener(NdExceptionListener listener);

    public void addNdServerManagementListener(NdServerManagementListener listener);
    public void removeNdServerManagementListener(NdServerManagementListener listener);
}
