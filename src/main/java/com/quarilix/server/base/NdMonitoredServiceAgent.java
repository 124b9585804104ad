package com.quarilix.server.base;

/**
 * <P>An <CODE>NdMonitoredServiceAgent</CODE> is an interface which is used
 * to monitor activity on a service agent.
 * 
 * @see NdMonitoredService
 */
public interface NdMonitoredServiceAgent
{
    /**
     * Listeners here observe a single service agent rather than the whole service.
     */
    public void addNdServiceAgentListener(NdServiceAgentListener listener);
    public void removeNdServiceAgentListener(NdServiceAgentListener listener);
}
