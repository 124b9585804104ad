package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdManagementException;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.server.management.NdMgmtConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * RMI connector to manage the adapation of a given MBeanServer for remote use.
 * The JMX RMI adaptor uses the JMX service URL to define the RMI access for the JMX remote manager.
 * The ability to identify the port number to host the registry RMI Server and the
 * communications port used by the MBean server is provided.
 */
public class NdMgmtRMIConnector implements NdMgmtConnector {

    // Default host identifier to be used when registering MBean Server in registry.
    private static final String defaultHost = "localhost";
    private static final String rmiServiceUrlPrefix = "service:jmx:rmi://";
    private static final String jndiRegistryPrefix = "/jndi/rmi://";
    private static final String portSeparator = ":";
    private static final String pathSeparator = "/";


    private NdMgmtBeanPublisherServer publisherServer;
    private JMXConnectorServer connectorServer;
    private String serviceUrl;
    private String registryHostName;
    private String registryPort;
    private String communicationPort;
    private String connectionName;


    /**
     * Constructor for JMX connector using the given MBean publisher server as the
     * definition for the MBeans to be managed.
     *
     * @param publisherServer NdMgmtBeanPublisherServer of the MBean publisher to use for this connector.
     * @throws NdManagementException if an error occurs
     */
    public NdMgmtRMIConnector(NdMgmtBeanPublisherServer publisherServer)
            throws NdManagementException {
        this.publisherServer = publisherServer;
    }

    /**
     * Gets the JMX service url for this connector.
     *
     * @return JMXServiceURL instance
     * @throws NdManagementException if an error occurs
     */
    public JMXServiceURL getJMXServiceURL() throws NdManagementException {

        // The URL is built once and then cached. Later changes to the ports or connection name
        // have no effect while serviceUrl is set, including a value given through setServiceURL.
        if (serviceUrl == null) {

            if (registryPort == null) {
                // The default is stored back into the field, so getRegistryPort reports 1099
                // afterwards.
                registryPort = String.valueOf(Registry.REGISTRY_PORT);
            }

            String communicationAddress = "";

            if (communicationPort != null) {
                communicationAddress = defaultHost + portSeparator + communicationPort;
            }

            if (registryHostName == null) {
                // If the registry host name is not defined, then use the default host.
                registryHostName = defaultHost;
            }

            // A null connectionName is appended as the text "null".
            serviceUrl = rmiServiceUrlPrefix + communicationAddress + jndiRegistryPrefix + registryHostName + portSeparator + registryPort + pathSeparator + connectionName;
        }

        try {
            // A URL set directly through setServiceURL is parsed only here. A malformed one fails
            // now, wrapped in NdManagementException.
            return new JMXServiceURL(serviceUrl);
        } catch (MalformedURLException use) {
            throw new NdManagementException(use);
        }
    }

    /**
     * Initialize this connector. This sequence will start the connector server based on the coordinator
     * identified on the constructor.
     * <p>
     * Some check are made to make sure that the structure is to use a MBean Server and JMX data
     * structures for this JMX connector.
     *
     * @throws NdManagementException if an error occurs
     */
    public void initialize() throws NdManagementException {

        // Check to make sure this configuration uses a JMX Coordinator
        if (!(publisherServer instanceof NdJMXMBeanServerPublisherServer)) {
            // Any other publisher server leaves the connector unstarted, and no error is raised.
            return;
        }

        MBeanServer mbs = ((NdDefaultJMXPublisherServer) publisherServer).getMBeanServer();

        if (mbs == null) {
            // With no MBeanServer there is nothing to expose, so the connector stays unstarted.
            return;
        }

        JMXServiceURL url = getJMXServiceURL();

        try {

            String urlPath = url.getURLPath();

            int rmiUrlLoc = urlPath.indexOf("/rmi://");
            if (rmiUrlLoc < 0) {
                // The registry port is read from the JNDI part of the path, so a URL without it
                // cannot be served.
                throw new NdManagementException(NdStrings.getString("InvalidRMIServiceURL"));
            }

            int port = Integer.parseInt(urlPath.substring(urlPath.lastIndexOf(':') + 1, urlPath.lastIndexOf('/')));


            // Use a registry already running on the port, or create one
            try {
                // A non-existing registry triggers an exception below
                LocateRegistry.getRegistry(port).list();
            } catch (RemoteException re) {
                // This should create the registry
                LocateRegistry.createRegistry(port).list();
            }

            // Start the connector
            connectorServer = JMXConnectorServerFactory
                    .newJMXConnectorServer(url, (Map) System.getProperties(), mbs);
            // By this point a registry answers on that port, either found or created in this
            // process. Starting the connector binds its stub there under the JNDI name in the URL.
            connectorServer.start();

        } catch (MalformedURLException use) {
            throw new NdManagementException(use);
        } catch (IOException ie) {
            throw new NdManagementException(ie);
        }
    }

    /**
     * Shutdown the connector server.
     */
    public void shutdown() throws NdManagementException {
        // After a successful stop the field is cleared, so calling shutdown again does nothing. If
        // stop throws, the server is kept so the call can be retried.
        if (connectorServer != null)
            try {
                connectorServer.stop();
                connectorServer = null;
            } catch (IOException ie) {
                throw new NdManagementException(ie);
            }
    }

    public String getServiceURL() {
        return serviceUrl;
    }

    public void setServiceURL(String serviceURL) throws NdManagementException {
        // A URL set here takes the place of the one built from the ports and connection name.
        this.serviceUrl = serviceURL;
    }

    /**
     * Set the rmi registry host name
     *
     * @param registryHostName Name of rmi registry host name
     */
    public void setRegistryHostName(String registryHostName) {
        this.registryHostName = registryHostName;
    }

    /**
     * Gets the registry host name
     *
     * @return String Name of rmi registry host name
     */
    public String getRegistryHostName() {
        return registryHostName;
    }

    /**
     * Sets the rmi registry port number
     *
     * @param registryPort rmi registry port number
     */
    public void setRegistryPort(String registryPort) {
        this.registryPort = registryPort;
    }

    /**
     * Get the rmi registry port number
     *
     * @return String Name of rmi registry port number
     */
    public String getRegistryPort() {
        return registryPort;
    }

    /**
     * Sets the connection name
     *
     * @param connectionName Name of connection
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * Gets the connection name
     *
     * @return String Name of connection
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * Sets the communication port
     *
     * @param communicationPort communication port
     */
    public void setCommunicationPort(String communicationPort) {
        this.communicationPort = communicationPort;
    }

    /**
     * Gets the communication port used for the RMI Server
     *
     * @return String communication port
     */
    public String getCommunicationPort() {
        return communicationPort;
    }
}
