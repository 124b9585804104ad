/*
 * Declares the management view of one service: reading its configuration, statistics and
 * management bean, replacing its client context factory, changing its number of service agents,
 * and looking up monitored or interactive sessions and monitored agents for a session.
 */
package com.quarilix.server.base;

import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.management.NdServiceMgmtBean;

/**
 * <P>An <CODE>NdManagedService</CODE> is an interface implemented by
 * a service in order to provide service management services.
 *
 * @see NdManagedServer
 * @see NdManagedServiceManager
 */
public interface NdManagedService
{
    public NdServiceConfig getConfig();
    public NdServiceClientContextFactory getClientContextFactory();
    public void setClientContextFactory(NdServiceClientContextFactory factory);
    public NdServiceSessionManager getServiceSessionManager();
    /**
     * Both methods take a count of agents to add or remove, not a target pool size.
     */
    public void addServiceAgents(int count);
    public void removeServiceAgents(int count);
    public NdServiceStatistics getStatistics();
    
    // service session managment support:
    public NdMonitoredServiceSession getMonitoredServiceSession(String pKey);
    /**
     * Each lookup has two overloads, one keyed by a String and one by an NdServiceSessionId; the
     * interface does not say how the two keys relate.
     */
    public NdMonitoredServiceSession getMonitoredServiceSession(NdServiceSessionId pKey);
    public NdInteractiveServiceSession getInteractiveServiceSession(String pKey);
    public NdInteractiveServiceSession getInteractiveServiceSession(NdServiceSessionId pKey);
    public NdMonitoredServiceAgent getMonitoredServiceAgent(String pKey);
    public NdMonitoredServiceAgent getMonitoredServiceAgent(NdServiceSessionId pKey);
    
    public NdServiceSessionDebugFilter getServiceSessionDebugFilter();
    
    public NdServiceMgmtBean getServiceMgmtBean();
}
