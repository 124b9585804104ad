package com.quarilix.server.base;

/**
 * <P>An <CODE>NdServer</CODE> is the interface representing a server
 * which holds a set of <CODE>NdService</CODE> services.
 *
 * @see NdServerId
 * @see NdService
 * @see NdServiceId
 * @see NdManagedServer
 * @see NdServerStatistics
 */
public interface NdServer
{
    /**
     * <P>This returns the service manager of this server.
     */
    public NdServiceManager getServiceManager();
    
    /**
     * <P>This returns the service identified by the given name.
     */
    public NdService getService(String pServiceName);

    /**
     * <P>This returns an array containing all service names configured in this <CODE>NdServer</CODE>
     */
    public String[] getServiceNames();

    /**
     * <P>This shuts down the <CODE>NdServer</CODE>.
     */
    public void shutdown() throws NdServerException;    

    /**
     * <P>This returns the <CODE>NdServerId</CODE> identifying this server.
     *
     * @see NdUID
     * @see NdServerId
     */
    public NdServerId getServerId();

    /**
     * <P>This returns the statistics object that allows access to monitoring information for this server and its
     * associated <CODE>NdServices</CODE>
     */
    public NdServerStatistics getStatistics();
}
