/*
 * Concrete server manager that either owns its own server and service state or forwards every call
 * to a server manager already registered with an in-process deployment manager. Built with a
 * deployment manager, it gets its own state through the base class. Built with a name, it looks up
 * the deployment manager with that name, takes that manager's server manager whose name matches
 * the accessor's server manager name, and delegates to it. The one-argument constructor reads the
 * deployment manager name from the accessor.
 */
package com.quarilix.server.deploy.manager.java;

import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;

/**
 * Compiles and loads rules projects for a given java deployment manager. 
 */
public class NdDeploymentManagerJavaServerManager extends NdDeploymentManagerJavaServerManagerBase {
    //
    // Creation and initialization methods
    //
    /**
     * Constructor.
     */
    public NdDeploymentManagerJavaServerManager(NdDeploymentManagerServerManagerFactory accessor,
                                          NdDeploymentManager manager) {
        // Use base constructor
        super(accessor, manager);
    }
    /**
     * Finds the delegate for the name-based constructor. It throws a runtime exception if no
     * deployment manager has that name, or if that manager has no server manager with the
     * accessor's name. The result is cast to the base type, so a server manager of any other type
     * fails with ClassCastException.
     */
    private static NdDeploymentManagerJavaServerManagerBase getInProcessServerManager(
                            NdDeploymentManagerServerManagerFactory accessor, String deploymentManagerName) {
        {                                   
            // Look for an in process deployment manager with the right name
            NdDeploymentManager deploymentManager = NdDeploymentManager.getDeploymentManager(deploymentManagerName);
            if (deploymentManager==null) throw new NdDeploymentManagerRuntimeException(
                NdStrings.formatWithArg("UnableToFindInProcessDeploymentManager",deploymentManagerName));
            
            // Now that we've got a deployment manager find a server manager
            NdDeploymentManagerJavaServerManagerBase deploymentManagerServerManager = 
                (NdDeploymentManagerJavaServerManagerBase)deploymentManager
                                        .getDeploymentManagerServerManager(accessor.getServerManagerName());
            if (deploymentManagerServerManager==null) throw new NdDeploymentManagerRuntimeException(
                NdStrings.formatWithTwoArgs(
                    "UnableToFindInProcessDeploymentManagerServerManager",accessor.getServerManagerName(),
                    deploymentManagerName));

            // Return server manager
            return deploymentManagerServerManager;
        }
    }
    /**
     * Constructor.
     */
    public NdDeploymentManagerJavaServerManager(NdDeploymentManagerServerManagerFactory accessor, 
                                                String deploymentManagerName) 
    {
        // The lookup runs as an argument to super because Java allows no statements before a super
        // call; a failed lookup aborts construction.
        super(getInProcessServerManager(accessor,deploymentManagerName));
    }
    /**
     * Constructor.
     */
    public NdDeploymentManagerJavaServerManager(NdDeploymentManagerServerManagerFactory accessor) {
        this(accessor, accessor.getDeploymentManagerName());
    }
}
