/*
 * Tests the RMI server and its client proxy against a temporary copy of the sample
 * PricingRmi.server. Before each test the copy is rewritten to use a free port, an absolute rules
 * path and an RmiJniAuthorization option that names KeyAuthorizer with the value k1. The first
 * test shows that constructing the server fails at the licence check before any registry answers
 * on the port. The other two tests create a registry on that port and bind a dynamic proxy that
 * stands in for the server. They connect through NdRmiJniStatelessServerProxy and record the
 * authorization carried by each remote call, once with the key authorizer and once, using a plain
 * copy, without one.
 */
package com.quarilix.server.deploy.rmi.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.NdMonitoredStatelessServer;
import com.quarilix.server.local.NdLocalServerException;

import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RMI server builds its monitored stateless server before it binds it, and building the
 * sample server ends in the licence refusal; the proxy finds the server named by the connection
 * option, connects with the configured authorizer and gets the refusal of an invocation back over RMI.
 */
class NdRmiJniStatelessServerTest
{
    /** An authorizer given a key (the authorization option's values after the class name). */
    public static class KeyAuthorizer implements NdRmiJniAuthorizer
    {
        /**
         * The key is both the prefix written by encryptAuthorization and the prefix that
         * decryptAuthorization requires.
         */
        private final String key;

        public KeyAuthorizer(String key)
        {
            this.key = key;
        }

        /**
         * The authorization is prefixed with the key and a colon; with key "k1",
         * "NdRmiJniStatelessServer" becomes "k1:NdRmiJniStatelessServer".
         */
        public Serializable encryptAuthorization(Object authorization)
        {
            return key + ":" + authorization;
        }

        /**
         * Strips "k1:" (length of the key plus one, for the colon) and returns the rest; input
         * carrying any other prefix yields null.
         */
        public Object decryptAuthorization(Serializable input)
        {
            return ((String) input).startsWith(key + ":") ? ((String) input).substring(key.length() + 1) : null;
        }
    }

    /**
     * A fresh temporary directory per test holds the rewritten configuration files.
     */
    @TempDir
    Path dir;

    /**
     * The free port is written into the configuration as the registry port, and the tests create
     * or probe the registry on it.
     */
    private int port;

    private String config;

    @BeforeEach
    void writeConfigForAFreePort() throws Exception
    {
        // Binding port 0 makes the system choose a free port; the socket is closed at once so that
        // the port is free for the registry.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Each port option of 1099 becomes the free port, and the relative rules path becomes
        // absolute so it still resolves from the temporary directory. The first ConfigOption
        // opening tag is then replaced by itself followed by the authorization option.
        // Matcher.quoteReplacement is needed because the nested class name contains "$", which
        // replaceFirst would otherwise read as a group reference.
        String xml = Files.readString(Path.of("examples/deploy/PricingRmi.server"))
            .replace("<OptionValue>1099</OptionValue>", "<OptionValue>" + port + "</OptionValue>")
            .replace("../project/Pricing.rules", Path.of("examples/project/Pricing.rules").toAbsolutePath().toString())
            .replaceFirst("<ConfigOption>", Matcher.quoteReplacement("<ConfigOption><ConfigOption><Name>RmiJniAuthorization</Name>"
                + "<OptionValue>" + KeyAuthorizer.class.getName() + "</OptionValue><OptionValue>k1</OptionValue></ConfigOption>"));
        // writeString returns the written path, kept as a string for the constructors and
        // factories under test.
        config = Files.writeString(dir.resolve("PricingRmi.server"), xml).toString();
    }

    @Test
    void theServerIsRefusedBeforeItIsBound()
    {
        // The constructor reports the failure as a RemoteException whose detail is the local
        // server exception with the licence refusal.
        RemoteException e = assertThrows(RemoteException.class, () -> new NdRmiJniStatelessServerBase(config));
        assertTrue(e.detail instanceof NdLocalServerException && e.getMessage().contains("Licence refused"), e.toString());
        // getRegistry does not connect, but list does; a ConnectException shows that nothing is
        // listening on the port, so the failed server never created a registry there.
        assertThrows(ConnectException.class, () -> LocateRegistry.getRegistry("localhost", port).list());
    }

    @Test
    void theProxyConnectsWithTheConfiguredAuthorizationAndGetsTheRefusalBackOverRmi() throws Exception
    {
        List<Object> authorizations = new ArrayList<>();
        NdRmiJniAuthorizer authorizer = new KeyAuthorizer("k1");
        // stands for the bound NdRmiJniStatelessServerBase: checks the authorization, then builds the server as it does
        NdRmiJniStatelessServer remote = (NdRmiJniStatelessServer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {NdRmiJniStatelessServer.class}, (proxy, method, args) -> {
                // The first argument of every remote call is the authorization, decrypted with the
                // same key as the configured authorizer; a mismatched key would be recorded as
                // null.
                authorizations.add(authorizer.decryptAuthorization((Serializable) args[0]));
                // Only invokeService does any work; every other remote call returns null after its
                // authorization is recorded.
                if (!method.getName().equals("invokeService"))
                    return null;
                try {
                    // The arguments after the authorization are the service name, client id and
                    // argument array; the server is built from the same configuration, so the call
                    // reaches the licence check.
                    return NdMonitoredStatelessServer.createMonitoredStatelessServer(config).invokeService((String) args[1], (String) args[2], (Object[]) args[3]);
                } catch (NdLocalServerException e) {
                    // The local exception is wrapped for RMI; the proxy must turn it back into an
                    // NdLocalServerException for the assertion below to pass.
                    throw new RemoteException(e.getMessage(), e);
                }
            });
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            // Exporting on port 0 lets RMI choose the object's port; the name must match the one
            // the proxy looks up from the configuration.
            registry.bind("PricingRmi", UnicastRemoteObject.exportObject(remote, 0));
            NdRmiJniStatelessServerProxy proxy = NdRmiJniStatelessServerProxy.createStatelessServer(config);
            NdLocalServerException e = assertThrows(NdLocalServerException.class,
                () -> proxy.invokeService("Pricing", "client", new Object[] {"3"}));
            assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
        } finally {
            // Forced unexport closes the exported object and the registry even with calls in
            // progress, so the port is released for later tests.
            UnicastRemoteObject.unexportObject(remote, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
        // Both recorded calls decrypt to the same authorization value, so the proxy encrypted each
        // one with the configured key.
        assertEquals(List.of("NdRmiJniStatelessServer", "NdRmiJniStatelessServer"), authorizations);
    }

    @Test
    void withoutAnAuthorizationOptionTheProxySendsTheAuthorizationAsItIs() throws Exception
    {
        String plain = Files.writeString(dir.resolve("PricingRmiPlain.server"), Files.readString(Path.of("examples/deploy/PricingRmi.server"))
            .replace("<OptionValue>1099</OptionValue>", "<OptionValue>" + port + "</OptionValue>")).toString();
        List<Object> authorizations = new ArrayList<>();
        // stands for the bound NdRmiJniStatelessServerBase, which checks nothing without an authorizer
        NdRmiJniStatelessServer remote = (NdRmiJniStatelessServer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {NdRmiJniStatelessServer.class}, (proxy, method, args) -> {
                // The method name and the raw first argument are recorded together, so the log
                // shows the order of the calls and the unencrypted authorization.
                authorizations.add(method.getName() + " " + args[0]);
                return null;
            });
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            registry.bind("PricingRmi", UnicastRemoteObject.exportObject(remote, 0));
            NdRmiJniStatelessServerProxy proxy = NdRmiJniStatelessServerProxy.createStatelessServer(plain);
            proxy.invokeService("Pricing", "client", new Object[] {"3"});
            proxy.shutdown();
        } finally {
            UnicastRemoteObject.unexportObject(remote, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
        // Connecting, invoking and shutting down each made one remote call carrying the
        // authorization as plain text.
        assertEquals(List.of("connect NdRmiJniStatelessServer", "invokeService NdRmiJniStatelessServer",
            "shutdown NdRmiJniStatelessServer"), authorizations);
    }
}
