package com.quarilix.server.base;

/**
 * A NdServiceManager manages the services of a server.
 */
public interface NdServiceManager {

    /**
     * used to get the NdService for the given id.
     */
    NdService getService(NdServiceId serviceId);

    /**
     * Returns a service obtained through getService.
     */
    void releaseService(NdService service);
    
    /**
     * used to get the ids of all services of this manager.
     */
    NdServiceId[] getServiceIds();

    /**
     * the id of the server that this manager manages services for.
     */
    NdServerId getServerId();
}
