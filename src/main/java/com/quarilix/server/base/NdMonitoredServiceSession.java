package com.quarilix.server.base;

import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdMonitoredServiceSession</CODE> is an interface
 * which is used to monitor print, user defined and exception
 * events of a service session.
 *
 * @see NdMonitoredServer
 * @see NdMonitoredService
 * @see NdMonitoredServiceSession
 */
public interface NdMonitoredServiceSession
{
    /**
     * Print, user-defined and exception events each have their own add and remove pair on a single
     * session.
     */
    public void addNdServicePrintListener(NdServicePrintListener listener);
    public void removeNdServicePrintListener(NdServicePrintListener listener);

    public void addNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener listener);
    public void removeNdServiceUserDefinedEventListener(NdServiceUserDefinedEventListener listener);

    public void addNdExceptionListener(NdExceptionListener listener);
    public void removeNdExceptionListener(NdExceptionListener listener);
}
