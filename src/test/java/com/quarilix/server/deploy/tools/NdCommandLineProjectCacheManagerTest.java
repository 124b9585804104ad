/*
 * Runs the project cache manager command in a separate JVM against a deployment manager file
 * written into the test's temporary folder, and checks the command's exit status and its combined
 * output. writeDeploymentManager builds that file from the sample configuration, with or without a
 * file-based project cache store. run starts the command with the test's class path and the
 * temporary folder as DMP_DATA_DIR, and captures stdout and stderr together into a Result. The
 * tests cover the compile, list and delete cycle, then argument errors and a missing file or cache
 * store, both of which must end with status 2.
 */
package com.quarilix.server.deploy.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project cache manager command, run as its own program (it ends with System.exit), on the
 * sample deployment manager with a file cache in a folder of the test's own.
 */
class NdCommandLineProjectCacheManagerTest
{
    /**
     * Each test gets a fresh folder holding the written .dmanager and the copied project, and the
     * folder is passed to the child JVM as DMP_DATA_DIR, so no test sees another test's cached
     * projects.
     */
    @TempDir
    Path dir;

    @Test
    void compileListsAndDeletesTheSampleServersProject() throws Exception
    {
        String dmanager = writeDeploymentManager(true);

        // The server path is relative to the working directory, so the test must run from the
        // project root; the output is the assertion message, so a failure shows what the command
        // printed.
        Result compiled = run("-deploymentManager", dmanager, "-compile", "-server", "examples/Pricing.server");
        assertEquals(0, compiled.status, compiled.output);
        assertTrue(compiled.output.contains("Compiling service Pricing"), compiled.output);
        // The check is on whole lines, so "Pricing" must appear as a line of its own, not as part
        // of a longer line.
        assertTrue(run("-deploymentManager", dmanager, "-list").lines.contains("Pricing"));

        // The first delete removes an existing id; a second delete of the same id, once it is
        // gone, must print the not-found message instead.
        Result deleted = run("-deploymentManager", dmanager, "-delete", "Pricing");
        assertEquals(0, deleted.status, deleted.output);
        assertFalse(deleted.output.contains("No such project id"), deleted.output);
        assertFalse(run("-deploymentManager", dmanager, "-list").lines.contains("Pricing"));
        assertTrue(run("-deploymentManager", dmanager, "-delete", "Pricing").output.contains("No such project id in the cache store."));
    }

    @Test
    void argumentErrorsPrintTheUsageAndExitWithStatusTwo() throws Exception
    {
        String dmanager = writeDeploymentManager(true);
        // Each entry lacks one required part: no arguments at all, no -deploymentManager, an extra
        // word after -list, -delete without an id, -server without a file, and no action.
        String[][] wrong = {
            {},
            {"-list"},
            {"-deploymentManager", dmanager, "-list", "extra"},
            {"-deploymentManager", dmanager, "-delete"},
            {"-deploymentManager", dmanager, "-compile", "-server"},
            {"-deploymentManager", dmanager},
        };
        for (String[] args : wrong) {
            Result result = run(args);
            assertEquals(2, result.status, Arrays.toString(args));
            // The usage text must open the output, so nothing may be printed before it.
            assertTrue(result.output.startsWith("Usage: java " + NdCommandLineProjectCacheManager.class.getName()), result.output);
        }
    }

    @Test
    void missingFileOrCacheStoreEndsWithStatusTwo() throws Exception
    {
        // This path is inside the test folder but is never written.
        Result missing = run("-deploymentManager", dir.resolve("none.dmanager").toString(), "-list");
        assertEquals(2, missing.status);
        assertTrue(missing.output.contains("The deployment manager configuration file does not exist."), missing.output);

        // The file exists and loads, but it has no cache store factory, so -list must be refused.
        Result noCache = run("-deploymentManager", writeDeploymentManager(false), "-list");
        assertEquals(2, noCache.status);
        assertTrue(noCache.output.contains("no project cache store factory"), noCache.output);
    }

    /**
     * The sample .dmanager written to the test's folder, beside a copy of the project its servers
     * name, with or without a file cache.
     */
    private String writeDeploymentManager(boolean withCache) throws Exception
    {
        // Files.copy refuses to overwrite an existing target, so this helper can run only once per
        // test.
        Files.createDirectories(dir.resolve("project"));
        Files.copy(Paths.get("examples/project/Pricing.rules"), dir.resolve("project/Pricing.rules"));
        NdDeploymentManagerConfig config =
            NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader().load("examples/ndconfig.dmanager");
        NdProjectCacheStoreFactory cache = new NdProjectCacheStoreFactory();
        // The cache store is named by its class name and given the single argument "Pricing".
        cache.setJavaName("com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore");
        cache.setJavaMethodArg(new Object[] {"Pricing"});
        // Without a cache the factory array is null, not empty.
        config.setProjectCacheStoreFactory(withCache ? new NdProjectCacheStoreFactory[] {cache} : null);
        String file = dir.resolve("ndconfig.dmanager").toString();
        NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter().save(file, config);
        return file;
    }

    private Result run(String... args) throws Exception
    {
        // The java binary of the running JDK and the test's own class path, so the child runs the
        // same compiled classes.
        List<String> command = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-DDMP_DATA_DIR=" + dir, "-cp", System.getProperty("java.class.path"),
            NdCommandLineProjectCacheManager.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout gives one stream for the usage and error text and the normal
        // output, and reading it fully keeps the child from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // waitFor returns false if the child is still running after 60 seconds, so the test fails
        // instead of hanging.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new Result(process.exitValue(), output);
    }

    private static class Result
    {
        final int status;
        final String output;
        final List<String> lines;

        Result(int status, String output)
        {
            this.status = status;
            this.output = output;
            // \R matches every line break sequence, including \r\n, so the list entries carry no
            // trailing carriage return.
            this.lines = Arrays.asList(output.split("\\R"));
        }
    }
}
