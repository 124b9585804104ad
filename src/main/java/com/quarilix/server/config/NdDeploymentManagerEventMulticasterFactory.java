/*
 * Supplies deployment-manager event multicasters through the inherited NdFactory, falling back to
 * an asynchronous multicaster class when no name is given, and casting whatever newInstance
 * builds.
 */
package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManagerEventMulticaster;

public class NdDeploymentManagerEventMulticasterFactory extends NdFactory {
    public NdDeploymentManagerEventMulticasterFactory() {
        this(null);
    }

    public NdDeploymentManagerEventMulticasterFactory(String className) {
        this(className, new Object[0]);
    }

    public NdDeploymentManagerEventMulticasterFactory(String className, Object args[]) {
        // A null class name selects the default, while the args array is handed on as given.
        super(className != null ? className : "com.quarilix.server.deploy.manager.NdDeploymentManagerAsyncEventMulticaster", args);
    }

    public NdDeploymentManagerEventMulticaster newDeploymentManagerEventMulticaster() {
        return (NdDeploymentManagerEventMulticaster) newInstance();
    }
}
