/*
 * Declares operations for building a service from an NdServiceConfig, then resetting, stopping or
 * aborting services one at a time or all at once, and attaching exception listeners to a given
 * service.
 */
package com.quarilix.server.base;

import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdExceptionListener;

/**
 * <P>An <CODE>NdManagedServiceManager</CODE> is the interface providing
 * management of a collection of services.
 */
public interface NdManagedServiceManager
{
    public NdService createService(NdServiceConfig config);

    /**
     * Lifecycle calls declare both NdServiceException and NdServiceManagerException, so callers
     * must handle failures raised by the service and failures raised by the manager.
     */
    public void resetService(NdService service)
        throws NdServiceException, NdServiceManagerException;

    public void stopService(NdService service)
        throws NdServiceException, NdServiceManagerException;

    public void abortService(NdService service)
        throws NdServiceException, NdServiceManagerException;

    public void stopAllServices()
        throws NdServiceException, NdServiceManagerException;

    public void addNdExceptionListener(NdService service, NdExceptionListener listener)
        throws NdServiceManagerException;

    public void removeNdExceptionListener(NdService service, NdExceptionListener listener)
        throws NdServiceManagerException;
}
