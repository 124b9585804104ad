/*
 * Creates deployment managers from a config object, defaulting to the NdDeploymentManager class,
 * by putting the config in front of the stored arguments around a newInstance call.
 */
package com.quarilix.server.config;

public class NdDeploymentManagerFactory extends NdFactory {
    public NdDeploymentManagerFactory() {
        this(null);
    }

    public NdDeploymentManagerFactory(String className) {
        this(className, new Object[0]);
    }

    public NdDeploymentManagerFactory(String className, Object args[]) {
        super(className != null ? className : "com.quarilix.server.deploy.manager.NdDeploymentManager", args);
    }

    /**
     * Synchronized so that swapping the arguments in and restoring them happens as one unit for
     * threads sharing this factory.
     */
    public synchronized Object newDeploymentManager(NdDeploymentManagerConfig config) {
        Object oldArgs[] = getJavaMethodArg();
        Object newArgs[] = new Object[oldArgs.length + 1];
        newArgs[0] = config;
        System.arraycopy(oldArgs, 0, newArgs, 1, oldArgs.length);
        setJavaMethodArg(newArgs);
        try {
            return newInstance();
        } finally {
            setJavaMethodArg(oldArgs);
        }
    }
}
