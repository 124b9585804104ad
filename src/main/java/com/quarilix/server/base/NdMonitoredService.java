package com.quarilix.server.base;

import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdMonitoredService</CODE> is an interface which is used
 * to monitor activity on a service.
 *
 * @see NdMonitoredServer
 */
public interface NdMonitoredService
{
    /**
     * Service events and exception events are registered through separate add and remove pairs.
     */
    public void addNdServiceListener(NdServiceListener listener);
    public void removeNdServiceListener(NdServiceListener listener);

    public void addNdExceptionListener(NdExceptionListener listener);
    public void removeNdExceptionListener(NdExceptionListener listener);
}
