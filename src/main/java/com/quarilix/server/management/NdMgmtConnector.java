/*
 * Declares a management connection that is set up by service URL and connection name, then started
 * and stopped through initialize and shutdown.
 */
package com.quarilix.server.management;

public interface NdMgmtConnector {
    
    public String getServiceURL();
    /**
     * This is the only setter here that declares NdManagementException, so a rejected URL can
     * surface as a checked failure.
     */
    public void setServiceURL(String serviceURL) throws NdManagementException;
    public void setConnectionName(String connName);
    public String getConnectionName();

    public void initialize() throws NdManagementException;
    public void shutdown() throws NdManagementException;
}
