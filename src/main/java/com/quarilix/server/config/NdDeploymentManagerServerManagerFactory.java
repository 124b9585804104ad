package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

/**
 * This class encapsulates the {@link NdFactory factory} used to instantiate the {@link NdDeploymentManagerServerManager deployment server manager}.
 */
public class NdDeploymentManagerServerManagerFactory extends NdFactory {

    /** Creates a new instance of this class. */
    public NdDeploymentManagerServerManagerFactory() {
        // Passing null makes the three-argument constructor substitute the default Java server
        // manager class name.
        this(null);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newDeploymentManagerServerManager() create method}.
     */
    public NdDeploymentManagerServerManagerFactory(final String iJavaName) {
        // An empty array rather than null gives the create methods a configured argument list of
        // length zero to append after their leading arguments.
        this(iJavaName, new Object[0]);
    }

    /**
     * Creates a new instance of this class.
     * @param iJavaName The name of the Java type containing the {@link #newDeploymentManagerServerManager() create method}.
     * @param iJavaMethodArg The arguments passed to the {@link #newDeploymentManagerServerManager() create method} to configure factory products.
     */
    public NdDeploymentManagerServerManagerFactory(final String iJavaName, final Object[] iJavaMethodArg) {
        // A null name falls back to the Java server manager implementation, so every instance
        // built through these constructors names a class to instantiate.
        super(((iJavaName != null) ? iJavaName : "com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManager"), iJavaMethodArg);
    }

    /**
     * Returns the name of the object.
     * @return The name of the object.
     */
    public String getServerManagerName() {
        return (serverManagerName);
    }

    /**
     * Sets the name of the object.
     * @param iServerManagerName The name of the object.
     */
    public void setServerManagerName(final String iServerManagerName) {
        serverManagerName = iServerManagerName;
    }

    /**
     * Returns the name of the object.
     * @return The name of the object.
     */
    public String getDeploymentManagerName() {
        return (deploymentManagerName);
    }

    /**
     * Sets the name of the object.
     * @param iDeploymentManagerName The name of the object.
     */
    public void setDeploymentManagerName(final String iDeploymentManagerName) {
        deploymentManagerName = iDeploymentManagerName;
    }

    /**
     * Returns the name of the host.
     * @return The name of the host.
     */
    public String getConnectionHost() {
        return (connectionHost);
    }

    /**
     * Sets the name of the host.
     * @param iConnectionHost The name of the host.
     */
    public void setConnectionHost(final String iConnectionHost) {
        connectionHost = iConnectionHost;
    }

    /**
     * Returns the connection port.
     * @return The connection port.
     */
    public String getConnectionPort() {
        return connectionPort;
    }

    /**
     * Sets the connection port.
     * @param iConnectionPort The connection port.
     */
    public void setConnectionPort(final String iConnectionPort) {
        // The port is kept as the configured string; nothing here parses it or checks its range.
        connectionPort = iConnectionPort;
    }

    /**
     * Returns the internal connection and service lookup specification.
     * @return The connection and service lookup specification.
     */
    public String getConnectionProtocol() {
        return (connectionProtocol);
    }

    /**
     * Sets the connection and service lookup.
     * @param iConnectionProtocol The connection and service lookup specification.
     */
    public void setConnectionProtocol(final String iConnectionProtocol) {
        connectionProtocol = iConnectionProtocol;
    }

    /**
     * Returns the initial context factory.
     * @return The initial context factory.
     */
    public String getInitContextFactory() {
        return (initContextFactory);
    }

    /**
     * Sets the initial context factory.
     * @param iInitContextFactory The initial context factory.
     */
    public void setInitContextFactory(final String iInitContextFactory) {
        initContextFactory = iInitContextFactory;
    }

    /**
     * Returns the password credential for the connection.
     * @return The password credential for the connection.
     */
    public String getSecurityCredentials() {
        return securityCredentials;
    }

    /**
     * Sets the security credentials for the connection.
     * @param iSecurityCredentials The security credentials for the connection.
     */
    public void setSecurityCredentials(final String iSecurityCredentials) {
        securityCredentials = iSecurityCredentials;
    }

    /**
     * Returns the name of the principal that connects to the Deployment Manager.
     * @return The name of the principal that connects to the Deployment Manager.
     */
    public String getSecurityPrincipal() {
        return (securityPrincipal);
    }

    /**
     * Sets the name of the principal that connects to the Deployment Manager.
     * @param iSecurityPrincipal The name of the principal that connects to the Deployment Manager.
     */
    public void setSecurityPrincipal(final String iSecurityPrincipal) {
        securityPrincipal = iSecurityPrincipal;
    }

    /**
     * Returns the amount of time that must elapse between heartbeats for the server manager.
     * @return The amount of time that must elapse between heartbeats for the server manager.
     */
    public String getHeartBeat() {
        return (heartBeat);
    }

    /**
     * Sets the amount of time that must elapse between heartbeats for the server manager.
     * @param iHeartBeat The amount of time that must elapse between heartbeats for the server manager.
     */
    public void setHeartBeat(final String iHeartBeat) {
        heartBeat = iHeartBeat;
    }

    /**
     * Returns the cipher factory for the encryption for administration traffic.
     * @return The cipher factory for the encryption for administration traffic.
     */
    public NdEncryptionCipherFactory getEncryptionCipherFactory() {
        return encryptionCipherFactory;
    }

    /**
     * Sets the cipher factory for the encryption for administration traffic.
     * @param iEncryptionCipherFactory The cipher factory for the encryption for administration traffic.
     */
    public void setEncryptionCipherFactory(final NdEncryptionCipherFactory iEncryptionCipherFactory) {
        encryptionCipherFactory = iEncryptionCipherFactory;
    }

    /**
     * Returns the private Deployment Manager configuration path used by the Deployment Manager.
     * @return The private Deployment Manager configuration path used by the Deployment Manager.
     */
    public String getPrivateDeploymentManagerConfigPath() {
        return (privateDeploymentManagerConfigPath);
    }

    /**
     * Sets the private Deployment Manager configuration path used by the Deployment Manager.
     * @param iPrivateDeploymentManagerConfigPath The private Deployment Manager configuration path used by the Deployment Manager.
     */
    public void setPrivateDeploymentManagerConfigPath(final String iPrivateDeploymentManagerConfigPath) {
        privateDeploymentManagerConfigPath = iPrivateDeploymentManagerConfigPath;
    }

    /**
     * Returns the base file path of the resource.
     * @return The base file path of the resource.
     */
    @Override
    public String getBaseFilePath() {
        return (super.getBaseFilePath());
    }

    /**
     * Returns the base resource path of the resource.
     * @return The base resource path of the resource.
     */
    @Override
    public String getBaseResourcePath() {
        return (super.getBaseResourcePath());
    }

    /**
     * Creates a new deployment server manager object.
     * @param iDeploymentManager The deployment manager.
     * @return The new deployment server manager.
     */
    public NdDeploymentManagerServerManager newDeploymentManagerServerManager(final NdDeploymentManager iDeploymentManager) {
        final Object[] oldJavaMethodArg;     // the old Java method arguments
        final Object[] newJavaMethodArg;     // the new Java method arguments
        NdDeploymentManagerServerManager deploymentServerManager = null; // deployment server manager

        // Keep the configured arguments so they can be put back after this call; the leading
        // arguments added below apply to this one instantiation only.
        oldJavaMethodArg = getJavaMethodArg();
        // Two extra slots: this factory and the deployment manager come first, and the configured
        // arguments follow. For example, three configured arguments a0, a1 and a2 give a
        // five-element array [this, manager, a0, a1, a2].
        newJavaMethodArg = new Object[oldJavaMethodArg.length + 2];

        newJavaMethodArg[0] = this;
        newJavaMethodArg[1] = iDeploymentManager;

        // The configured arguments shift right by two and keep their order.
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 2, oldJavaMethodArg.length);
        // The swapped array is what newInstance sees for this call.
        setJavaMethodArg(newJavaMethodArg);

        try {
            // If instantiation throws, the exception propagates to the caller and nothing is
            // returned.
            deploymentServerManager = (NdDeploymentManagerServerManager) newInstance();
        }
        finally {
            // Restoring in finally keeps the prepended arguments from surviving a failed
            // instantiation or piling up across calls. Without it, each call would grow the array
            // by two more leading entries.
            setJavaMethodArg(oldJavaMethodArg);
        }

        return (deploymentServerManager);
    }

    /**
     * Creates a new deployment server manager object.
     * @return The new deployment server manager.
     */
    public NdDeploymentManagerServerManager newDeploymentManagerServerManager() {
        final Object[] oldJavaMethodArg;     // the old Java method arguments
        final Object[] newJavaMethodArg;     // the new Java method arguments
        NdDeploymentManagerServerManager deploymentServerManager = null; // deployment server manager

        oldJavaMethodArg = getJavaMethodArg();
        // Only one extra slot, so the product's create method receives this factory first and then
        // the configured arguments. For example, two configured arguments give [this, a0, a1].
        newJavaMethodArg = new Object[oldJavaMethodArg.length + 1];

        newJavaMethodArg[0] = this;

        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 1, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        try {
            // A product that is not an NdDeploymentManagerServerManager fails here with
            // ClassCastException, and the finally block still restores the arguments.
            deploymentServerManager = (NdDeploymentManagerServerManager) newInstance();
        }
        finally {
            // Same restoration as the two-argument variant, so both create methods leave the
            // configured arguments unchanged.
            setJavaMethodArg(oldJavaMethodArg);
        }

        return (deploymentServerManager);
    }

    /** The name of the object. */
    private String serverManagerName;

    /** The name of the object. */
    private String deploymentManagerName;

    /** The name of the host. */
    private String connectionHost;

    /** The connection port. */
    private String connectionPort;

    /** The internal connection and service lookup specification. */
    private String connectionProtocol;

    /** The initial context factory. */
    private String initContextFactory;

    /** The password credential for the connection. */
    private String securityCredentials;

    /** The name of the principal that connects to the Deployment Manager. */
    private String securityPrincipal;

    /** The amount of time that must elapse between heartbeats for the server manager. */
    private String heartBeat;

    /** The cipher factory for the encryption for administration traffic. */
    private NdEncryptionCipherFactory encryptionCipherFactory;

    /** The private Deployment Manager configuration path used by the Deployment Manager. */
    private String privateDeploymentManagerConfigPath;
}
