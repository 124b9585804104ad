/*
 * Exposes the inherited invokeService overloads and resetService as public methods, each
 * forwarding its arguments unchanged to the superclass. Callers can pass a type alone, a type with
 * a profile, or a type, profile and operation.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.local.NdLocalServerException;

public class NdStatelessEjbServerAppBeanDelegate extends NdStatelessEjbServerAppBean {

    @Override
    public Object invokeService(String serviceType, Object[] args)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return super.invokeService(serviceType, args);
    }

    @Override
    public Object invokeService(String serviceType, String profileName, Object[] args)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return super.invokeService(serviceType, profileName, args);
    }

    @Override
    public Object invokeService(String serviceType, String profileName, String operation, Object[] args)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return super.invokeService(serviceType, profileName, operation, args);
    }

    @Override
    public void resetService(String profileName) {
        super.resetService(profileName);
    }
}
