/*
 * Builds exception listeners for a deployment manager by putting the manager in front of the
 * factory's configured arguments, calling the inherited newInstance, and then restoring the
 * original arguments.
 */
package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.system.NdExceptionListener;

public class NdDeploymentManagerExceptionMonitorFactory extends NdFactory {
    public NdDeploymentManagerExceptionMonitorFactory() {
        this(null);
    }

    public NdDeploymentManagerExceptionMonitorFactory(String className) {
        this(className, new Object[0]);
    }

    public NdDeploymentManagerExceptionMonitorFactory(String className, Object args[]) {
        super(className, args);
    }

    public NdExceptionListener newExceptionMonitor(NdDeploymentManager deploymentManager) {
        Object oldArgs[] = getJavaMethodArg();
        // With configured arguments {a, b}, newArgs becomes {deploymentManager, a, b}.
        Object newArgs[] = new Object[oldArgs.length + 1];
        newArgs[0] = deploymentManager;
        System.arraycopy(oldArgs, 0, newArgs, 1, oldArgs.length);
        setJavaMethodArg(newArgs);
        try {
            return (NdExceptionListener) newInstance();
        } finally {
            setJavaMethodArg(oldArgs);
        }
    }
}
