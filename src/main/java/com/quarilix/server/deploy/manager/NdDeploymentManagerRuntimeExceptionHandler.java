package com.quarilix.server.deploy.manager;

import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.DefaultRuntimeExceptionHandler;

/**
 * Wraps runtime exceptions in <code>NdDeploymentManagerRuntimeException</code> before handling them.
 */
public class NdDeploymentManagerRuntimeExceptionHandler extends DefaultRuntimeExceptionHandler {

    public NdDeploymentManagerRuntimeExceptionHandler(NdDeploymentManager dm) {
        this(dm, new NdDefaultExceptionListener());
    }

    public NdDeploymentManagerRuntimeExceptionHandler(NdDeploymentManager dm, NdExceptionListener exceptionListener) {
        super(exceptionListener);

        // The configuration name is read once, here, so the deployment manager must already have a
        // configuration when the handler is built.
        configName = dm.getConfig().getName();
    }

    @Override
    public void handleRuntimeException(RuntimeException runtimeException, Runnable runnable) {
        NdDeploymentManagerRuntimeException dmRuntimeException;
        // An exception that already has this type is passed on unchanged. It is not wrapped a
        // second time and keeps its own consumed state.
        if (runtimeException instanceof NdDeploymentManagerRuntimeException) {
            dmRuntimeException = (NdDeploymentManagerRuntimeException) runtimeException;
        } else {
            // Any other runtime exception becomes the cause of the new wrapper, whose message
            // names the configuration.
            dmRuntimeException = new NdDeploymentManagerRuntimeException(NdStrings.formatWithOneArg("ChangeMonitorRuntimeException", configName),
                runtimeException);
        }
        super.handleRuntimeException(dmRuntimeException, runnable);
    }

    private String configName;
}
