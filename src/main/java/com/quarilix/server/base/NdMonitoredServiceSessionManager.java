package com.quarilix.server.base;

/**
 * <P>An <CODE>NdMonitoredServiceSessionManager</CODE> is an interface
 * which is used to monitor activity on a service session manager.
 *
 * @see NdMonitoredServer
 * @see NdMonitoredService
 */
public interface NdMonitoredServiceSessionManager
{
    /**
     * Listeners here observe session activity across the service session manager, not one session.
     */
    public void addNdServiceSessionListener(NdServiceSessionListener listener);
    public void removeNdServiceSessionListener(NdServiceSessionListener listener);

}
