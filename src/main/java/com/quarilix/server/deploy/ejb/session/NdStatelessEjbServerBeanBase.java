package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.rmi.RemoteException;

public class NdStatelessEjbServerBeanBase extends NdStatelessEjbServer {

    @Override
    protected void validateServerConfiguration(NdServerConfig config) throws NdInvalidServerConfigurationException {
        try {
            // The method's throws clause rules out RemoteException, so it is wrapped unchecked.
            // The utility checks run before the superclass validation.
            NdEjbServerDeploymentUtil.validateServerConfiguration(this, config, getUseClassLoadingContext());
        } catch (RemoteException e) {
            throw new NdWrappedRuntimeException(e);
        }
        super.validateServerConfiguration(config);
    }

    protected void create() throws RemoteException {
        super.initializeDeployment();
    }

    /**
     * Declared final, so every removal goes through removeServer.
     */
    protected final void remove() throws RemoteException {
        super.removeServer();
    }

    protected final void invalidateTxContextAndRemove() throws RemoteException {
        super.invalidateAndRemove();
    }

    /**
     * Invokes a service without a profile or operation.
     * 
     * @param serviceType
     * @param serviceArguments
     * @return the service result
     * @throws RemoteException
     */
    protected Object invokeService(String serviceType, Object[] serviceArguments) throws RemoteException {
        // Passes null as the operation, and the next overload then passes null as the profile.
        return invokeService(serviceType, null, serviceArguments);
    }

    /**
     * Invokes an operation on a service without a profile.
     * 
     * @param serviceType
     * @param serviceOperation
     * @param serviceArguments
     * @return the service result
     * @throws RemoteException
     */
    protected Object invokeService(String serviceType, String serviceOperation, Object[] serviceArguments)
            throws RemoteException {
        // The middle argument here is the operation, not a profile name.
        return invokeService(serviceType, null, serviceOperation, serviceArguments);
    }

    /**
     * Invokes an operation on a service. Failures invalidate the transaction context, remove the server and are
     * reported as EJB system exceptions.
     * 
     * @param serviceType
     * @param profileName
     * @param serviceOperation
     * @param serviceArguments
     * @return the service result
     * @throws RemoteException
     */
    protected Object invokeService(String serviceType,
            String profileName,
            String serviceOperation,
            Object[] serviceArguments) throws RemoteException {
        // All three service failure types remove the server here. That includes failures that
        // invokeServiceChecked rethrew because they were not access failures. System exceptions
        // already built there pass through uncaught. The operation in the message may be null.
        try {
            return super.invokeServiceChecked(serviceType, profileName, serviceOperation, serviceArguments);
        } catch (NdLocalServerException e) {
            invalidateTxContextAndRemove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService",
                    serviceType, serviceOperation), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (NdServiceSessionException e) {
            invalidateTxContextAndRemove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService",
                    serviceType, serviceOperation), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        } catch (NdServiceException e) {
            invalidateTxContextAndRemove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.formatWithTwo("FailedInvokingService",
                    serviceType, serviceOperation), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    /**
     * Resets a service profile of the deployment.
     * 
     * @param profileName
     *            The service profile to reset.
     */
    protected void resetService(String profileName) throws RemoteException {
        // Teardown and error conversion happen in resetDeploymentServiceSafely.
        super.resetDeploymentServiceSafely(profileName);
    }
}
