/*
 * RDO-side stateless deployment that initializes itself as soon as its context is set and maps
 * destroy to removed.
 */
package com.quarilix.server.deploy.rdo;

import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdStatelessServerDeployment;
import com.quarilix.server.local.NdLocalServerException;

public class NdStatelessRdoServerDeployment extends NdStatelessServerDeployment {
    
    public NdStatelessRdoServerDeployment() throws NdLocalServerException {
    }
    
    public void setServerDeploymentContext(NdServerDeploymentContext context) throws NdLocalServerException {
        super.setServerDeploymentContext(context);
        // initialize runs only after the superclass call has stored the context, so a context is
        // in place first.
        initialize();
    }
    
    public void destroy() throws Exception {
        removed();
    }
}
