/*
 * Base class for stateless RDO servers: the constructor builds a deployment and gives it a
 * context, process forwards each request to that deployment by service id, and destructor tears it
 * down. Errors are never thrown out of these entry points. process turns them into failure results
 * via NdRdoServerDeploymentUtil, while the constructor and destructor only log them.
 */
package com.quarilix.server.deploy.rdo;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.brokat.twister.BAnything;
import com.brokat.twister.BAnythingPool;
import com.brokat.twister.BObjectSkel;
import com.brokat.twister.BStdLib;

public abstract class NdStatelessRdoServer extends BObjectSkel {
    
    private NdStatelessRdoServerDeployment deployment;
    private String configName;
    
    protected NdStatelessRdoServer(String configName) {
        try {
            // configName is set first because createServerDeploymentContext reads it; an override
            // of that method runs before the subclass's own field initializers.
            this.configName = configName;
            deployment = new NdStatelessRdoServerDeployment();
            deployment.setServerDeploymentContext(createServerDeploymentContext());
        }
        catch (Exception e) {
            // The exception is only logged, so the object is still built; deployment may then be
            // null or lack a context.
            reportException(e);
        }
    }
    
    /**
     * Override to provide custom server deployment context.
     */
    protected NdServerDeploymentContext createServerDeploymentContext() throws NdServerException {
        return NdRdoServerDeploymentUtil.createServerDeploymentContext(configName, getClass().getName());
    }
    
    protected NdStatelessRdoServerDeployment getServerDeployment() {
        return deployment;
    }
    
    protected Object invokeService(String serviceId, Object[] argv) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Missing service type and method are passed on as null.
        return invokeService(serviceId, (String) null, argv);
    }
    
    protected Object invokeService(String serviceId, String serviceType, Object[] argv) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return invokeService(serviceId, serviceType, null, argv);
    }
    
    protected Object invokeService(String serviceId, String serviceType, String serviceMethod, Object[] argv) throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        return deployment.invokeDeployment(serviceId, serviceType, serviceMethod, argv);
    }
    
    public BAnything process(
        String serviceId,
        BAnythingPool parameters,
        BAnythingPool localData
        ) {
        
        BAnything results = null;

        try {
            // Returns the service's result when the call succeeds. On any exception it returns the
            // failure built by handleException, tagged with serviceId.
            results = (BAnything) invokeService(serviceId, (String) null, (String) null, new Object[] {parameters});
        }
        catch (Exception e) {
            results = NdRdoServerDeploymentUtil.handleException(serviceId, e);
        }
        
        return results;
    }
    
    public BAnything destructor(
        BAnythingPool param,
        BAnythingPool cancel
        ) {
        
        try {
            // A failed destroy is only logged, and destructor still returns null.
            deployment.destroy();
        }
        catch (Exception e) {
            reportException(e);
        }
        
        return null;
    }
    
    /**
     * Logs the same message and stack trace as NdRdoServerDeploymentUtil.handleException but
     * builds no error result.
     */
    protected void reportException(Throwable t) {
        String msg = t.getMessage();

        if (msg == null) {
            msg = NdStrings.get("Exception") + t; //$NON-NLS-1$
        }
        
        String stack = NdWrappedExceptionSupport.getStackTrace(t);
        
        BStdLib.log(msg);
        BStdLib.log(stack);
    }

}
