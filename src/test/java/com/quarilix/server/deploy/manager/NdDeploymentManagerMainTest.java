/*
 * Starts the sample deployment manager through its command-line entry point, then checks it from
 * outside through the platform MBean server, the RMI registry, and a client-side server manager
 * built from a server configuration. Setup finds a free port and creates an RMI registry on it. It
 * then points the config's server manager at that port and its project loader at the project's
 * absolute path, and saves the result in a temp dir before main reads it. Teardown shuts down the
 * manager if the test left it running, unexports the registry and clears DMP_DATA_DIR, so the next
 * test starts with no manager named DeploymentManager.
 */
package com.quarilix.server.deploy.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deployment manager of the sample configuration (on a free port, in a registry of its
 * own) started by NdDeploymentManagerMain, and a server configuration that names its server
 * manager.
 */
class NdDeploymentManagerMainTest
{
    /**
     * A registry owned by this test, created on port and unexported in teardown.
     */
    private Registry registry;
    private int port;
    private String configFile;

    @BeforeEach
    void startDeploymentManager(@TempDir Path dir) throws Exception
    {
        // Binding port 0 and closing the socket gives a port that was free a moment ago, and the
        // registry binds it next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        NdDeploymentManagerConfig config =
            NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader().load("examples/ndconfig.dmanager");
        // The first server manager's connection port is rewritten to the test's registry port; the
        // second test does the same on the client's factory.
        config.getDeploymentManagerServerManagerFactory(0).setConnectionPort(Integer.toString(port));
        // An absolute path, so the saved config still finds the project when it is read back from
        // the temp dir.
        config.getRulesProjectLoaderFactory(0).setProject(new File("examples/project/Pricing.rules").getAbsolutePath());
        // Points DMP_DATA_DIR at the temp dir before main runs; teardown clears it.
        System.setProperty("DMP_DATA_DIR", dir.toString());
        configFile = dir.resolve("ndconfig.dmanager").toString();
        NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter().save(configFile, config);

        // main returns once the manager is running, and the tests then find it by the name
        // DeploymentManager.
        NdDeploymentManagerMain.main(new String[] {configFile});
    }

    @AfterEach
    void stopDeploymentManager() throws Exception
    {
        // Null when the test has already shut the manager down itself.
        NdDeploymentManager manager = NdDeploymentManager.getDeploymentManager("DeploymentManager");
        if (manager != null) {
            manager.shutdown();
        }
        // true forces the unexport even while calls are still pending.
        UnicastRemoteObject.unexportObject(registry, true);
        System.clearProperty("DMP_DATA_DIR");
    }

    @Test
    void mainStartsTheManagerWithItsJmxBeansAndItsServerManagerOverRmi() throws Exception
    {
        NdDeploymentManager manager = NdDeploymentManager.getDeploymentManager("DeploymentManager");
        assertNotNull(manager);

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Finds the manager's management bean by its Type and Name key properties, with * allowing
        // any others, and uses the first match.
        ObjectName name = (ObjectName) mbs.queryNames(
            new ObjectName("com.quarilix.server:Type=\"DeploymentManagerManagement\",Name=\"DeploymentManager\",*"), null)
            .iterator().next();
        // The manager bean lists the bean names of its server managers, and the first of these
        // belongs to PricingServerManager.
        String[] serverManagerBeans = (String[]) mbs.getAttribute(name, "ServerManagerMgmtBeanNames");
        assertEquals("PricingServerManager", mbs.getAttribute(new ObjectName(serverManagerBeans[0]), "ServerManagerName"));

        // The server manager is bound in the test's registry under its own name.
        NdDeploymentManagerServerManagerRemote remote =
            (NdDeploymentManagerServerManagerRemote) registry.lookup("PricingServerManager");
        assertEquals("PricingServerManager", remote.getRemoteServerManagerName());

        // Shutdown removes the manager from the lookup by name, unbinds every entry in the
        // registry and unregisters its management bean.
        manager.shutdown();
        assertNull(NdDeploymentManager.getDeploymentManager("DeploymentManager"));
        assertArrayEquals(new String[0], registry.list());
        assertEquals(0, mbs.queryNames(name, null).size());
    }

    @Test
    void serverConfigurationNamingTheManagerGetsItsProjectThroughIt() throws Exception
    {
        // A client-side server configuration whose first server manager factory names the
        // deployment manager; its port is pointed at the test registry next.
        NdServerConfig serverConfig = NdLocalServer.getConfig("examples/manager/PricingClient.server");
        NdDeploymentManagerServerManagerFactory factory = serverConfig.getDeploymentManagerServerManagerFactory(0);
        factory.setConnectionPort(Integer.toString(port));
        NdDeploymentManagerServerManagerAdapter serverManager =
            (NdDeploymentManagerServerManagerAdapter) factory.newDeploymentManagerServerManager();
        // connect happens before any server is added, and disconnect in finally runs even when an
        // assertion fails.
        serverManager.connect();
        try {
            NdServerId serverId = new NdServerId(serverConfig.getName());
            // The server registers under its unique identifier string, which the manager side
            // lists afterwards.
            serverManager.addServer(serverId.getUniqueIdentifierString());
            NdRulesServiceConfig service = (NdRulesServiceConfig) serverConfig.getServiceConfig()[0];
            NdSerializedRulesProjectLoaderFactory loaderFactory =
                service.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory();
            // Tells the serialized loader factory to get the Pricing project through this server
            // manager for this server id, using service info built from the config.
            loaderFactory.specifyRulesProjectLoaderInfo(serverManager, serverId, loaderFactory
                .getDeploymentManagerServiceInfoFactory().newDeploymentManagerServiceInfo(serverConfig, null, "Pricing", "Pricing"));

            // A non-null serialized agent shows the project came through the manager.
            assertNotNull(loaderFactory.newSerializedRulesProjectLoader(service).getSerializedAgent(null));
            // Looked up by name on the manager's side, the same server manager reports exactly the
            // one server id registered above.
            NdDeploymentManagerServerManager managerSide = NdDeploymentManager.getDeploymentManager("DeploymentManager")
                .getDeploymentManagerServerManager("PricingServerManager");
            assertArrayEquals(new String[] {serverId.getUniqueIdentifierString()},
                ((NdManagedDeploymentManagerServerManager) managerSide).getRegisteredServerIds());
        }
        finally {
            serverManager.disconnect();
        }
    }
}
