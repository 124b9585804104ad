/*
 * Starts real deployment managers over a copy of the sample project in a temporary directory and
 * watches the rules-sources-updated events they send. config builds a manager with one project
 * loader whose id is Pricing, and a change monitor support given "200" as its only argument. Two
 * tests replace that support with a monitor given no arguments. listen is attached right after
 * each manager is created, and events sent before it is attached are not queued. Each test uses
 * its own manager name.
 */
package com.quarilix.server.deploy.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerSupportFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The change monitor configured as a deployment manager support: which project changes it reports
 * as rules-source-updated events.
 */
class NdDeploymentManagerChangeMonitorTest
{
    @Test
    void withoutCacheOnlyALaterChangeOfTheProjectFileIsReported(@TempDir Path dir) throws Exception
    {
        // Working on a copy lets the test change the file's date without touching the example
        // project.
        File project = copyProject(dir);
        // The memory project cache is off, so the early scans only record dates, as the comment
        // below says.
        NdDeploymentManager manager = NdDeploymentManager.createDeploymentManager(config("ChangeMonitorTest", project, false));
        try {
            BlockingQueue<NdRulesProjectStatus> updated = listen(manager);
            // The first scans (every 200 ms) only take the project's dates.
            assertNull(updated.poll(500, TimeUnit.MILLISECONDS));

            // The date moves forward 10000 ms, so the next scan finds a later date than the one it
            // recorded and reports the project.
            project.setLastModified(project.lastModified() + 10000);
            NdRulesProjectStatus status = updated.poll(5, TimeUnit.SECONDS);
            assertNotNull(status);
            assertEquals("Pricing", status.getProjectId());
            // The reported date is the file's new modification time, in milliseconds.
            assertEquals(project.lastModified(), status.getLastModifiedDate().getTime());
            // No second event follows, because the date does not change again.
            assertNull(updated.poll(500, TimeUnit.MILLISECONDS));
        }
        finally {
            manager.shutdown();
        }
    }

    @Test
    void withACacheThatHoldsNothingTheFirstScanReportsTheProject(@TempDir Path dir) throws Exception
    {
        // Here the memory cache is on, but it holds nothing yet.
        NdDeploymentManager manager = NdDeploymentManager.createDeploymentManager(config("ChangeMonitorCacheTest", copyProject(dir), true));
        try {
            NdRulesProjectStatus status = listen(manager).poll(5, TimeUnit.SECONDS);
            assertNotNull(status);
            assertEquals("Pricing", status.getProjectId());
            // With nothing cached, the reported status carries no date.
            assertNull(status.getLastModifiedDate());
        }
        finally {
            manager.shutdown();
        }
    }

    @Test
    void shutdownEndsAMonitorThatHasNoScanTimeout(@TempDir Path dir) throws Exception
    {
        NdDeploymentManagerConfig config = config("ChangeMonitorStopTest", copyProject(dir), false);
        // The factory without arguments replaces the one made by config, so the monitor has no
        // scan timeout.
        config.setDeploymentManagerSupportFactory(new NdDeploymentManagerSupportFactory[] {
            new NdDeploymentManagerSupportFactory(NdDeploymentManagerChangeMonitor.class.getName())});
        // A snapshot of the live threads, taken so the new monitor, which is a Thread subclass,
        // can be told apart from older ones.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        NdDeploymentManager manager = NdDeploymentManager.createDeploymentManager(config);
        Thread monitor = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NdDeploymentManagerChangeMonitor && !before.contains(thread)) {
                monitor = thread;
            }
        }
        manager.shutdown();
        // join waits up to 5 s, and isAlive then shows whether shutdown alone ended the thread.
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }

    @Test
    void aMonitorThatHasNoScanTimeoutStillScans(@TempDir Path dir) throws Exception
    {
        NdDeploymentManagerConfig config = config("ChangeMonitorDefaultTest", copyProject(dir), true);
        config.setDeploymentManagerSupportFactory(new NdDeploymentManagerSupportFactory[] {
            new NdDeploymentManagerSupportFactory(NdDeploymentManagerChangeMonitor.class.getName())});
        NdDeploymentManager manager = NdDeploymentManager.createDeploymentManager(config);
        try {
            // The wait is 15 s, longer than the 5 s used with the 200 ms monitor, because this
            // monitor was given no arguments.
            NdRulesProjectStatus status = listen(manager).poll(15, TimeUnit.SECONDS);
            assertNotNull(status);
            assertEquals("Pricing", status.getProjectId());
        }
        finally {
            manager.shutdown();
        }
    }

    /**
     * Copies the example project into the temp dir as Pricing.rules and returns the copy.
     */
    private static File copyProject(Path dir) throws Exception
    {
        return Files.copy(Paths.get("examples/project/Pricing.rules"), dir.resolve("Pricing.rules")).toFile();
    }

    /**
     * memoryCache turns on the in-memory project cache, which decides whether the first scan
     * reports the project.
     */
    private static NdDeploymentManagerConfig config(String name, File project, boolean memoryCache)
    {
        NdDeploymentManagerConfig config = new NdDeploymentManagerConfig(name);
        NdRulesProjectLoaderFactory loader = new NdRulesProjectLoaderFactory();
        loader.setId("Pricing");
        loader.setProject(project.getAbsolutePath());
        config.setRulesProjectLoaderFactory(new NdRulesProjectLoaderFactory[] {loader});
        config.setMemoryProjectCacheEnabled(memoryCache);
        // The monitor gets its scan interval as the string "200", the same 200 ms that the first
        // test's comment mentions.
        config.setDeploymentManagerSupportFactory(new NdDeploymentManagerSupportFactory[] {
            new NdDeploymentManagerSupportFactory(NdDeploymentManagerChangeMonitor.class.getName(), new Object[] {"200"})});
        return config;
    }

    /** The statuses of the rules-source-updated events the manager sends from now on. */
    private static BlockingQueue<NdRulesProjectStatus> listen(NdDeploymentManager manager) throws Exception
    {
        // An unbounded queue fed from the manager's side; the tests poll it with timeouts to wait
        // for events.
        BlockingQueue<NdRulesProjectStatus> updated = new LinkedBlockingQueue<>();
        // Only rules-sources-updated events are kept, and each status in such an event is queued
        // on its own, so an event that names several projects gives several entries.
        manager.addDeploymentManagerListener(event -> {
            if (event.getEventType() == NdDeploymentManagerEvent.RULES_SOURCES_UPDATED) {
                for (NdRulesProjectStatus status : event.getRulesProjectStatuss()) {
                    updated.add(status);
                }
            }
        });
        return updated;
    }
}
