package com.quarilix.server.base;

/**
 * <P>An <CODE>NdMonitoredServiceManager</CODE> is an interface which is
 * used to monitor activity on a service manager.
 *
 * @see NdMonitoredServiceAgent
 * @see NdMonitoredService
 */
public interface NdMonitoredServiceManager
{
    /**
     * Listeners here observe the service manager, not individual services or agents.
     */
    public void addNdServiceManagerListener(NdServiceManagerListener listener);
    public void removeNdServiceManagerListener(NdServiceManagerListener listener);
}
