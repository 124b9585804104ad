package com.quarilix.server.base;

/**
 * <P>An <CODE>NdServerManager</CODE> is the interface that all server managers must implement.
 *
 * @see NdManagedServer
 * @see NdManagedService
 */
public interface NdServerManager
{
    /**
     * Returns the name of the server manager.
     */
    public String getServerManagerName();
}
