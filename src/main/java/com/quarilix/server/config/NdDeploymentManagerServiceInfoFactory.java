package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;

/**
 * This class encapsulates the {@link NdFactory factory} used to instantiate the deployment manager server information.
 */
public class NdDeploymentManagerServiceInfoFactory extends NdFactory {

    /** Creates a new instance of this class. */
    public NdDeploymentManagerServiceInfoFactory() {
        // Unlike the server manager factory, a null name is passed through to NdFactory unchanged;
        // no default class is substituted here.
        this(null);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newDeploymentManagerServiceInfo(com.quarilix.server.config.NdServerConfig, NdServer, String, String) entity create method}.
     */
    public NdDeploymentManagerServiceInfoFactory(final String iJavaName) {
        this(iJavaName, new Object[0]);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newDeploymentManagerServiceInfo(com.quarilix.server.config.NdServerConfig, NdServer, String, String) entity create method}.
     * @param iJavaMethodArg The arguments passed to the {@link #newDeploymentManagerServiceInfo(com.quarilix.server.config.NdServerConfig, NdServer, String, String) entity create method} to configure factory products.
     */
    public NdDeploymentManagerServiceInfoFactory(final String iJavaName, final Object[] iJavaMethodArg) {
        super(iJavaName, iJavaMethodArg);
    }

    /**
     * Returns the callback connection port.
     * @return The callback connection port.
     */
    public String getCallbackConnectionPort() {
        return (callbackConnectionPort);
    }

    /**
     * Sets the callback connection port.
     * @param iCallbackConnectionPort The callback connection port.
     */
    public void setCallbackConnectionPort(final String iCallbackConnectionPort) {
        callbackConnectionPort = iCallbackConnectionPort;
    }

    /**
     * Returns whether to use the callback resetter.
     * @return Whether to use the callback resetter.
     */
    public String getUseCallbackResetter() {
        // The flag is kept as the configured string, not a boolean; nothing here interprets it.
        return useCallbackResetter;
    }

    /**
     * Sets whether to use the callback resetter.
     * @param iUseCallbackResetter Whether to use the callback resetter.
     */
    public void setUseCallbackResetter(final String iUseCallbackResetter) {
        useCallbackResetter = iUseCallbackResetter;
    }

    /**
     * Creates a new deployment manager service information object.
     * @param iServerConfig The server configuration.
     * @param iServer The dynamic object server.
     * @param iEntityType The client service type.
     * @param iEntityName The client service name.
     * @return The new deployment manager service information.
     */
    public synchronized NdDeploymentManagerServiceInfo newDeploymentManagerServiceInfo(final NdServerConfig iServerConfig, final NdServer iServer, final String iEntityType, final String iEntityName) {
        final Object[] oldJavaMethodArg;     // the old Java method arguments
        final Object[] newJavaMethodArg;     // the new Java method arguments
        NdDeploymentManagerServiceInfo deploymentManagerServiceInfo = null; // deployment manager service information

        // The method holds this factory's lock from the swap to the restore, so two concurrent
        // calls of it on the same factory cannot interleave their argument arrays.
        oldJavaMethodArg = getJavaMethodArg();
        // Five leading slots in fixed order: factory, server configuration, server, entity type,
        // entity name. Configured arguments start at index 5, so two configured arguments give a
        // seven-element array.
        newJavaMethodArg = new Object[oldJavaMethodArg.length + 5];

        newJavaMethodArg[0] = this;
        newJavaMethodArg[1] = iServerConfig;
        newJavaMethodArg[2] = iServer;
        newJavaMethodArg[3] = iEntityType;
        newJavaMethodArg[4] = iEntityName;

        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 5, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        try {
            deploymentManagerServiceInfo = (NdDeploymentManagerServiceInfo) newInstance();
        }
        finally {
            // Restoring in finally brings back the configured arguments even when instantiation or
            // the cast fails.
            setJavaMethodArg(oldJavaMethodArg);
        }

        return (deploymentManagerServiceInfo);
    }

    /** The callback connection port. */
    private String callbackConnectionPort;

    /** Whether to use the callback resetter. */
    private String useCallbackResetter;
}
