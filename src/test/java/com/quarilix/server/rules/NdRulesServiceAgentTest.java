/*
 * Runs rules service agents built by several loaders on a shared project: a file loader, URL
 * loaders, a class path loader, an Innovator repository loader and serialized loaders. Either a
 * project is handed to NdAgentRulesServiceAgent, or a compiled NdServerRulesAgent that was saved
 * and read back is handed to NdScriptRulesServiceAgent. The compile helper fixes the required
 * order of createServerRulesAgent, loadProject and then compile before saving. The run helper sets
 * the order of agent calls: configure, initializeAgent and initializeAgentSession, then
 * invokeFunction, with terminateAgentSession and releaseAgent always run afterwards. Other tests
 * cover change detection through timestamps, compile errors and object streams.
 */
package com.quarilix.server.rules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.local.NdLocalServiceClientContext;
import com.quarilix.server.local.NdLocalServiceExecContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules service agents behind the licence check: projects are loaded and compiled through the
 * rule-engine stand-in and their entry points run on the caller's arguments.
 */
class NdRulesServiceAgentTest
{
    /**
     * This path is relative to the working directory, so the tests expect to be run from the
     * project root.
     */
    private static final String PROJECT = "examples/project/Pricing.rules";

    @TempDir
    Path dir;

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own config.
     */
    private final NdRulesServiceConfig config = new NdRulesServiceConfig();

    @Test
    void compiledProjectSavedAndLoadedBackRunsEntryPointsOnCallersArguments() throws Exception
    {
        NdServerRulesAgent agent = NdServerRulesAgent.createServerRulesAgent(
            new NdRulesProjectFileLoader(config, PROJECT).getRulesProject(null));
        agent.loadProject();
        agent.compile();
        String adb = dir.resolve("Pricing.adb").toString();
        // The compiled agent is written to the temporary folder. Any loader that reads it back
        // must be given the same serialization constant.
        agent.saveCompiled(adb, NdServerRulesAgent.SERIALIZATION_JAVA_COMPRESSED, true, false);

        NdServerRulesAgent loaded = new NdSerializedRulesProjectFileLoader(config, adb,
            NdServerRulesAgent.SERIALIZATION_JAVA_COMPRESSED).getSerializedAgent(null);

        Map<String, Object> senior = Map.of("name", "Ann", "age", 70, "member", false);
        // The customer is passed as a map of fields, and the expected total for 4 units at 10.0 is
        // 38.0.
        assertEquals(38.0, run(new NdScriptRulesServiceAgent(loaded), "total",
            Map.of("customer", senior, "quantity", 4, "unitPrice", 10.0)));
        // Varargs hand 25 and 10 to the entry point as two arguments. The expected result is 3.
        assertEquals(3, run(new NdScriptRulesServiceAgent(loaded), "bulkBoxes", 25, 10));
    }

    @Test
    void urlLoadersFindTheProjectAndTheCompiledProject() throws Exception
    {
        NdAgentRulesServiceAgent fromSource = new NdAgentRulesServiceAgent(
            new NdRulesProjectUrlLoader(config, new File(PROJECT).toURI().toString()).getRulesProject(null));
        // The URL loader takes a file: URI built from the relative project path and yields the
        // source project, which runs without being saved first.
        assertEquals("Dear Bob (member)", run(fromSource, "greeting", Map.of("name", "Bob", "member", true)));

        File adb = dir.resolve("Pricing.adb").toFile();
        compile().saveCompiled(adb.getPath(), NdServerRulesAgent.SERIALIZATION_JAVA, true, false);
        NdServerRulesAgent loaded = new NdSerializedRulesProjectUrlLoader(config, adb.toURI().toString(),
            NdServerRulesAgent.SERIALIZATION_JAVA).getSerializedAgent(null);
        assertEquals(true, run(new NdScriptRulesServiceAgent(loaded), "isBulk", 100));
    }

    @Test
    void jarLoaderFindsTheCompiledProjectOnTheClassPath() throws Exception
    {
        // A class path folder is searched on each lookup, so a project saved into this test's own
        // class folder is found as a resource, as it would be inside a jar.
        Path classes = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        // The file name is unique to this test so that the resource lookup cannot find some other
        // file.
        Path adb = classes.resolve("PricingRulesTest.adb");
        try {
            compile().saveCompiled(adb.toString(), NdServerRulesAgent.SERIALIZATION_JAVA, true, false);
            NdServerRulesAgent loaded = new NdSerializedRulesJarFileLoader(config, "PricingRulesTest.adb",
                NdServerRulesAgent.SERIALIZATION_JAVA).getSerializedAgent(null);
            // The expected 7.5 equals 3 times 2.5.
            assertEquals(7.5, run(new NdScriptRulesServiceAgent(loaded), "subtotal", 3, 2.5));
        }
        finally {
            // The saved file is deleted even if the assertion fails, so the test's class folder
            // does not keep it.
            Files.deleteIfExists(adb);
        }
        // After deletion, a fresh loader must fail, and its message must name the missing
        // resource.
        NdServerRuntimeException e = assertThrows(NdServerRuntimeException.class, () -> new NdSerializedRulesJarFileLoader(
            config, "PricingRulesTest.adb", NdServerRulesAgent.SERIALIZATION_JAVA).getSerializedAgent(null));
        assertTrue(e.getMessage().contains("PricingRulesTest.adb"), e.getMessage());
    }

    @Test
    void projectThatDoesNotCompileFailsTheAgentWithItsLocation() throws Exception
    {
        // The entry point's body ends after "x +", so the project cannot compile.
        Path bad = Files.writeString(dir.resolve("Bad.rules"), "project Bad\nentrypoint f(x : integer) : integer = x +\n");
        NdAgentRulesServiceAgent agent = new NdAgentRulesServiceAgent(
            new NdRulesProjectFileLoader(config, bad.toString()).getRulesProject(null));

        // Compiling happens in configure, so that is the call that fails, and its message starts
        // with the project path.
        NdServerRuntimeException e = assertThrows(NdServerRuntimeException.class, () -> agent.configure(null, config));
        assertTrue(e.getMessage().startsWith("Failure compiling the rules project " + bad), e.getMessage());
    }

    @Test
    void fileLoaderSeesTheProjectFileChange() throws Exception
    {
        // Working on a copy keeps the timestamp change away from the shared example file.
        Path copy = Files.copy(Path.of(PROJECT), dir.resolve("Pricing.rules"));
        NdRulesProjectFileLoader loader = new NdRulesProjectFileLoader(config, copy.toString());
        loader.getRulesProject(null);
        // Right after loading, the recorded timestamp matches the file, so no change is reported.
        assertFalse(loader.hasChanged());

        // setLastModified returns false if the time could not be set. Moving it five seconds ahead
        // keeps the change visible even where file times are stored coarsely.
        assertTrue(copy.toFile().setLastModified(copy.toFile().lastModified() + 5000));
        assertTrue(loader.hasChanged());
    }

    @Test
    void innovatorLoaderBuildsTheProjectFromTheRepositoryAndSeesItsChange() throws Exception
    {
        // The project is placed at dir/repository/Pricing.rules.
        Path copy = Files.copy(Path.of(PROJECT), Files.createDirectory(dir.resolve("repository")).resolve("Pricing.rules"));
        NdRulesServiceConfig service = new NdRulesServiceConfig();
        // The file repository accessor gets "repository" as its argument, and that folder sits
        // under this base file path.
        service.setBaseFilePath(dir.toString());
        NdRulesProjectInnovatorLoader loader = new NdRulesProjectInnovatorLoader(service, "Pricing", new NdInnovatorRepositoryAccessorFactory(
            "com.quarilix.server.innovator.NdInnovatorFileRepositoryAccessor", new Object[] {"repository"}));
        assertEquals(3, run(new NdAgentRulesServiceAgent(loader.getRulesProject(null)), "bulkBoxes", 25, 10));
        assertFalse(loader.hasChanged());

        assertTrue(copy.toFile().setLastModified(copy.toFile().lastModified() + 5000));
        assertTrue(loader.hasChanged());
        // getLastModified reports the file's new time exactly, in milliseconds.
        assertEquals(copy.toFile().lastModified(), loader.getLastModified().getTime());
    }

    @Test
    void primitiveArrayIsWrittenAndReadBack() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The output stream is given the compiled agent, but the input stream is given null, and
        // the int array still reads back equal.
        try (NdServerRulesObjectOutputStream out = new NdServerRulesObjectOutputStream(bytes, compile())) {
            out.writeJavaObject(new int[] {1, 2, 3});
        }
        try (NdServerRulesObjectInputStream in = new NdServerRulesObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray()), null)) {
            assertArrayEquals(new int[] {1, 2, 3}, (int[]) in.readJavaObject());
        }
    }

    private NdServerRulesAgent compile() throws Exception
    {
        NdServerRulesAgent agent = NdServerRulesAgent.createServerRulesAgent(
            new NdRulesProjectFileLoader(config, PROJECT).getRulesProject(null));
        agent.loadProject();
        agent.compile();
        return agent;
    }

    /**
     * Runs one entry point the way a service session does: the agent is configured, bound to a
     * session of a (never initialized, so never licensed) local service, invoked and released.
     */
    private Object run(NdRulesServiceAgent agent, String entryPoint, Object... args) throws Exception
    {
        // The empty braces make an anonymous subclass of NdLocalService. The exception
        // multicasters are named by class and are the non-threaded ones.
        NdLocalService service = new NdLocalService(new NdServiceId(new NdServerId("PricingServer"), "Pricing"), null,
            new NdServiceThreadGroupsExceptionMulticasterFactory(
                "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"),
            new NdServiceRuntimeExceptionMulticasterFactory(
                "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"), null, null) { };
        agent.configure(null, config);
        agent.initializeAgent();
        // The session context ties the agent to the local service for the call that follows.
        agent.initializeAgentSession(new NdLocalServiceExecContext(service, new NdLocalServiceClientContext()));
        try {
            return agent.invokeFunction(entryPoint, args);
        }
        finally {
            // Both release steps sit in finally, so the agent is unwound even when the invocation
            // throws.
            agent.terminateAgentSession();
            agent.releaseAgent();
        }
    }
}
