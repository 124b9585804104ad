/*
 * Starts an RMI registry on a free local port and exports the project loader adapter in it. It
 * then fetches a compiled project and its timestamps through NdRmiSerializedRulesProjectLoader.
 * Other tests check that a file outside the adapter's working folder is not served and that a
 * failed start from the command line lets the JVM exit. They also check how the adapter's argument
 * parsing handles a trailing flag. Each adapter, and the registry too, is unexported in finally so
 * that no remote object stays live after a test.
 */
package com.quarilix.server.rules.rmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.rules.NdRulesProjectFileLoader;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdServerRulesAgent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AnnotatedElementContext;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.io.TempDirFactory;

/**
 * The adapter serves a compiled project over a registry on localhost to the RMI project loader.
 */
class NdRmiSerializedRulesProjectLoaderTest
{
    /** The adapter serves the folder it runs in, so the project is saved under the working directory. */
    @Test
    void adapterServesTheCompiledProjectAndItsChangesToTheLoader(@TempDir(factory = UnderWorkingDirectory.class) Path dir) throws Exception
    {
        // The project is compiled and saved in Java serialization form. The loader below is given
        // the same constant.
        NdRulesServiceConfig config = new NdRulesServiceConfig();
        NdServerRulesAgent agent = NdServerRulesAgent.createServerRulesAgent(
            new NdRulesProjectFileLoader(config, "examples/project/Pricing.rules").getRulesProject(null));
        agent.loadProject();
        agent.compile();
        File adb = dir.resolve("Pricing.adb").toFile();
        agent.saveCompiled(adb.getPath(), NdServerRulesAgent.SERIALIZATION_JAVA, true, false);

        int port;
        // Binding port 0 gets a free port from the system. The socket is closed again so the
        // registry can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Registry registry = LocateRegistry.createRegistry(port);
        NdRmiSerializedRulesProjectLoaderAdapterBase adapter = new NdRmiSerializedRulesProjectLoaderAdapterBase();
        try {
            // What main does with its arguments.
            String url = adapter.getRmiUrlFromArgs(new String[] { "-host", "localhost", "-port", "" + port, "-name", "Pricing" });
            assertEquals("rmi://localhost:" + port + "/Pricing", url);
            // Registering the adapter under this URL is what lets the loader reach it through the
            // registry.
            adapter.registerAdapter(url);

            NdRmiSerializedRulesProjectLoader loader = new NdRmiSerializedRulesProjectLoader(config, adb.getPath(),
                NdServerRulesAgent.SERIALIZATION_JAVA, "pricing", url);
            NdServerRulesAgent served = loader.getSerializedAgent(null);
            NdScriptContext context = served.getRulesServiceScriptContext();
            // The served agent is used directly through its script context. bulkBoxes with 21 and
            // 10 is expected to give 3.
            assertEquals(3, context.lookupFunction("bulkBoxes").invoke(context, new Object[] { 21, 10 }));

            assertFalse(loader.hasChanged());
            // Moving the file's time five seconds ahead must show up through the remote timestamp
            // as a change.
            assertTrue(adb.setLastModified(adb.lastModified() + 5000));
            assertTrue(loader.hasChanged());
            assertEquals(adb.lastModified(), loader.getLastModified().getTime());

            NdRmiSerializedRulesProjectLoader missing = new NdRmiSerializedRulesProjectLoader(config,
                dir.resolve("None.adb").toString(), NdServerRulesAgent.SERIALIZATION_JAVA, "none", url);
            // A file that does not exist under the served folder makes getSerializedAgent fail
            // with NdServerRuntimeException.
            assertThrows(NdServerRuntimeException.class, () -> missing.getSerializedAgent(null));
        }
        finally {
            // Forced unexport removes both remote objects even if calls are in progress, which
            // frees the port and the export threads.
            UnicastRemoteObject.unexportObject(adapter, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    void aFileOutsideTheFolderTheAdapterRunsInIsNotServed(@TempDir Path dir) throws Exception
    {
        // @TempDir without a factory is created outside the working directory, so this file lies
        // outside the folder the adapter serves.
        File outside = Files.writeString(dir.resolve("Pricing.adb"), "project").toFile();
        NdRmiSerializedRulesProjectLoaderAdapterBase adapter = new NdRmiSerializedRulesProjectLoaderAdapterBase();
        try {
            RemoteException e = assertThrows(RemoteException.class,
                () -> adapter.getRulesProjectFileContents(outside.getPath(), "pricing"));
            assertTrue(e.getMessage().startsWith("Cannot find the rules project file " + outside.getPath() + "."), e.getMessage());
            // Because the refused request left nothing under its key, there is no timestamp to
            // report.
            assertNull(adapter.getLastModified("pricing"));
        }
        finally {
            UnicastRemoteObject.unexportObject(adapter, true);
        }
    }

    @Test
    void aFailedStartReleasesTheAdapterSoTheProgramEnds() throws Exception
    {
        // The adapter class is started as its own program with this JVM and class path, and an
        // invalid port value is passed.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), NdRmiSerializedRulesProjectLoaderAdapterBase.class.getName(),
            "-port", "notaport").redirectErrorStream(true).start();
        try {
            // An exported remote object would keep the JVM running. If the process ends within 30
            // seconds, the failed start has released the adapter.
            assertTrue(process.waitFor(30, TimeUnit.SECONDS), "still running after the failed start");
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(output.contains("The port number is not a valid integer."), output);
        }
        finally {
            // The process is killed in every case so that a hung child cannot outlive the test.
            process.destroyForcibly();
        }
    }

    /** Temporary folders under target/ in the working directory. */
    static class UnderWorkingDirectory implements TempDirFactory
    {
        public Path createTempDirectory(AnnotatedElementContext element, ExtensionContext context) throws Exception
        {
            // The folder lives under target/ in the working directory, which is created if needed,
            // so the adapter run from there can serve files in it.
            return Files.createTempDirectory(Files.createDirectories(Path.of("target")), "rmi");
        }
    }

    @Test
    void aFlagWithoutItsValueAtTheEndKeepsTheDefault() throws Exception
    {
        NdRmiSerializedRulesProjectLoaderAdapterBase adapter = new NdRmiSerializedRulesProjectLoaderAdapterBase();
        try {
            // "-name" is the last argument and has no value, so the default name is kept. The host
            // also falls back to localhost.
            assertEquals("rmi://localhost:1099/RMIProjectLoader",
                adapter.getRmiUrlFromArgs(new String[] { "-port", "1099", "-name" }));
        }
        finally {
            UnicastRemoteObject.unexportObject(adapter, true);
        }
    }
}
