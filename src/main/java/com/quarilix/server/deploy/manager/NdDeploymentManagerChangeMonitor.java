/*
 * Polls rule project loaders on a background thread and reports projects whose sources changed to
 * the deployment manager as one RULES_SOURCES_UPDATED event per scan. The constructor builds three
 * groups of loaders from the configured factories. run waits on a private lock for waitTimeout
 * milliseconds and then scans. A scan checks each loader that is a ModifiableResource, either
 * through hasChanged or by comparing its last-modified date with dates read from cached serialized
 * project headers. The stop and abort methods clear running and can block on a semaphore that run
 * releases when it exits.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.rules.ModifiableResource;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoader;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.dmp.context.DMPContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Default implementation of the change monitor
 */
public class NdDeploymentManagerChangeMonitor extends Thread implements NdRunnableStoppable {

    /**
     * Private holder used only as the wait monitor, so no outside code can lock or notify it.
     * The stop methods notify it, so a wait in run also ends when the thread is asked to stop.
     */
    private static class MonitorLock {
    }

    /**
     * This is both the pause between scans and the basis of the stopRunning() wait. Without a
     * parsed timeout it is the deployment manager's default heartbeat, so the monitor still scans.
     */
    private long waitTimeout = NdDeploymentManagerServerManagerAdapter.DEFAULT_HEART_BEAT;
    /**
     * Supplies the config, project cache managers and exception listener, and receives the change
     * events built by each scan.
     */
    private NdDeploymentManager deploymentManager;
    /**
     * Volatile so that a stop request made on another thread is seen by the run loop, even between
     * its locked sections.
     */
    private volatile boolean running;
    private NdRuntimeExceptionHandler runtimeExceptionHandler;
    // Rule project loader that the monitor has to check for change
    private Vector rulesProjectLoaders;
    /**
     * Loaders made by the serialized-project factories; this stays null when the config returns no
     * factory array, and scans then skip the group.
     */
    private Vector serializedRulesProjectLoaders;
    /**
     * Innovator loaders; null factory entries are skipped when they are built.
     */
    private Vector rulesProjectInnovatorLoaders;

    private MonitorLock lock = new MonitorLock();
    /**
     * Starts with zero permits, so a waiting stop call blocks until run exits its loop and
     * releases one.
     */
    private NdSemaphore stoppedSemaphore;
    /**
     * Cleared after the first scan has collected from all three groups, so only that scan compares
     * every loader with the cache without first asking hasChanged.
     */
    private boolean initialScan = true;  // the first time the monitor runs
    private NdDeploymentManagerConfig config = null;


    /**
     * A non-null aShutdownTimeout is parsed as milliseconds for waitTimeout. A value that is not a
     * number keeps the default heartbeat.
     */
    public NdDeploymentManagerChangeMonitor(NdDeploymentManager deploymentManager, String aShutdownTimeout) {
        super();
        this.deploymentManager = deploymentManager;
        if (aShutdownTimeout != null) {
            try {
                // For example, "5000" gives a 5000 ms pause between scans, and "abc" throws
                // NumberFormatException, which is ignored. A value of 0 makes each wait last until
                // a stop wakes it.
                waitTimeout = new Long(aShutdownTimeout).longValue();
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        // Set before the thread starts so that run enters its loop.
        running = true;
        stoppedSemaphore = new NdSemaphore(0);

        // obtain rules project loader factories
        config = deploymentManager.getConfig();
        NdRulesProjectLoaderFactory[] factories = config.getRulesProjectLoaderFactory();
        config.enableLocalRepository(false);
        NdSerializedRulesProjectLoaderFactory[] srfactories = config.getSerializedRulesProjectLoaderFactory();
        NdRulesProjectInnovatorLoaderFactory[] ifactories = config.getRulesProjectInnovatorLoaderFactory();
        // Each factory yields one loader. A null array leaves the vector null instead of empty.
        if (factories != null) {
            rulesProjectLoaders = new Vector();
            for (int i = 0; i < factories.length; i++) {
                rulesProjectLoaders.addElement(factories[i].newRulesProjectLoader(config));
            }
        }
        if (srfactories != null) {
            serializedRulesProjectLoaders = new Vector();
            for (int i = 0; i < srfactories.length; i++) {
                serializedRulesProjectLoaders.addElement(srfactories[i].newSerializedRulesProjectLoader(config));
            }
        }
        if (ifactories != null) {
            rulesProjectInnovatorLoaders = new Vector();
            for (int i = 0; i < ifactories.length; i++) {
                // Only the innovator factories are checked for null entries.
                if (ifactories[i] != null) {
                    rulesProjectInnovatorLoaders.addElement(ifactories[i].newRulesProjectInnovatorLoader(config, true));
                }
            }
        }
    }

    /**
     * Without a timeout string, the default heartbeat is used both as the scan interval and as the
     * basis of the stopRunning() wait.
     */
    public NdDeploymentManagerChangeMonitor(NdDeploymentManager deploymentManager) {
        this(deploymentManager, null);
    }

    /**
     * Gathers statuses from all three loader groups into one list, so a single scan produces at
     * most one event covering every changed project.
     */
    private void notifyChangedProjects() {
        Vector changedProjects = new Vector();

        if (rulesProjectLoaders != null) {
            Enumeration changedRulesProjectLoaders = rulesProjectLoaders.elements();
            collectChangedStatuses(changedProjects, changedRulesProjectLoaders);
        }

        if (serializedRulesProjectLoaders != null) {
            Enumeration changedSRPLoaders = serializedRulesProjectLoaders.elements();
            collectChangedStatuses(changedProjects, changedSRPLoaders);
        }

        if (rulesProjectInnovatorLoaders != null) {
            Enumeration changedIRPLoaders = rulesProjectInnovatorLoaders.elements();
            collectChangedStatuses(changedProjects, changedIRPLoaders);
        }

        initialScan = false;

        // A scan that finds nothing sends no event.
        if (changedProjects.size() > 0) {
            NdRulesProjectStatus[] changedStatuss = new NdRulesProjectStatus[changedProjects.size()];
            for (int i = 0; i < changedStatuss.length; i++) {
                changedStatuss[i] = (NdRulesProjectStatus) changedProjects.elementAt(i);
            }
            deploymentManager.onDeploymentEvent(new NdDeploymentEvent(this, changedStatuss, NdDeploymentEvent.RULES_SOURCES_UPDATED));
        }
    }

    /**
     * Adds a status for each loader that counts as changed. Loaders that are not a
     * ModifiableResource are ignored.
     */
    private void collectChangedStatuses(Vector changedProjects, Enumeration changedLoaders) {
        while (changedLoaders.hasMoreElements()) {
            Object mres = changedLoaders.nextElement();
            if (!(mres instanceof ModifiableResource))
                continue;
            ModifiableResource mlr = (ModifiableResource) mres;
            // On the first scan with a cache manager present, hasChanged is not consulted, so
            // projects that changed while nothing was running are still detected against the
            // cache.
            if (initialScan && deploymentManager.getProjectCacheManager() != null) {
                compareWithCachedDates(mlr, changedProjects);
            } else {
                String projectId = mlr.getId();
                // On later scans only loaders reporting hasChanged are considered. With a cache,
                // the change still has to be confirmed by the date comparison. Without a cache,
                // the loader's own date is reported.
                if (mlr.hasChanged()) {
                    if (deploymentManager.getProjectCacheManager() != null) {
                        compareWithCachedDates(mlr, changedProjects);
                    } else {
                        Date dt = ((ModifiableResource) mres).getLastModified();
                        changedProjects.addElement(new NdRulesProjectStatus(
                                projectId, dt, true));
                    }
                }
            }
        }
    }

    public void start() {
        super.start();
    }

    /**
     * If monitoring is suspended the monitor will not check for rule
     * project changes. This implementation never suspends monitoring.
     */
    public boolean isMonitoringSuspended() {
        return false;
    }

    /**
     * The wait and the scan both run while holding lock. running is checked before the wait and
     * after each scan; a stop request wakes the wait, so it takes effect once the current scan has
     * ended. An interrupt is reported and a scan still follows.
     */
    public void run() {
        // The lock is held for both the wait and the scan, so wakeMonitor in a stop call blocks
        // until an ongoing scan finishes.
        while (running) {
            synchronized (lock) {
                try {
                    if (running) {
                        // Returns on timeout or when wakeMonitor notifies the lock.
                        lock.wait(waitTimeout);
                    }
                } catch (InterruptedException ie) {
                    runtimeExceptionHandler
                            .handleRuntimeException(
                                    new NdWrappedRuntimeException(ie), this);
                } catch (RuntimeException re) {
                    runtimeExceptionHandler.handleRuntimeException(re, this);
                }
                try {
                    if (!isMonitoringSuspended()) {
                        // running is not rechecked after the wait, so a stop that wakes the
                        // monitor is still followed by one last scan before the loop ends.
                        notifyChangedProjects();
                    }
                } catch (RuntimeException re2) {
                    runtimeExceptionHandler.handleRuntimeException(re2, this);
                }
            }
        }
        try {
            // Released only after the loop exits, which lets a stop call waiting on the semaphore
            // continue.
            stoppedSemaphore.release();
        } catch (RuntimeException re2) {
            runtimeExceptionHandler.handleRuntimeException(re2, this);
        }
    }

    /**
     * Stop running the thread
     *
     * @param wait true to wait until the current action performed by the thread is completed
     */
    public void stopRunning(boolean wait) throws InterruptedException {
        // A repeated call returns at once without notifying the lock or waiting.
        if (!running) {
            return;
        }
        running = false;
        wakeMonitor();
        if (wait) {
            stoppedSemaphore.acquire();
        }
    }

    /**
     * Waits at most ten times waitTimeout for run to exit, for example 60000 ms becomes 600000 ms.
     * Values above Long.MAX_VALUE / 10 would overflow when multiplied, so Long.MAX_VALUE is used
     * instead.
     */
    public void stopRunning() throws InterruptedException {
        running = false;
        wakeMonitor();
        stoppedSemaphore.attempt(waitTimeout > Long.MAX_VALUE / 10 ? Long.MAX_VALUE : waitTimeout * 10);
    }

    /**
     * notifyAll must be called while holding the lock's monitor. Because run holds the same lock
     * during a scan, this call waits for that scan to end.
     */
    private void wakeMonitor() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Same as stopRunning(boolean) but without the early return when the monitor is already
     * stopped.
     */
    public void abortRunning(boolean wait) throws InterruptedException {
        running = false;
        wakeMonitor();
        if (wait) {
            stoppedSemaphore.acquire();
        }
    }

    /**
     * Abort the running the thread.
     * The thread will stop as soon as possible
     */
    public void abortRunning() throws InterruptedException {
        // Only clears the flag, so the loop ends after its current wait times out and the scan
        // that follows it.
        running = false;
    }

    /**
     * This handler receives every exception that run catches, including wrapped interrupts.
     */
    public void setRuntimeExceptionHandler(
            NdRuntimeExceptionHandler runtimeExceptionHandler) {
        this.runtimeExceptionHandler = runtimeExceptionHandler;
    }

    public void notifyBeginRun() {
    }

    public void notifyEndRun() {
    }

    /**
     * When in the DMP environment and the config file exists, reloads the deployment manager
     * config and copies its three factory arrays into the monitor's existing config object. It
     * rebuilds the plain and serialized loader groups completely, but replaces only the innovator
     * loader whose id equals projectName, then resets that project's cache manager. If the file is
     * absent, nothing changes. Load and path errors are reported to the exception listener.
     */
    protected void resetProjectFactoriesAndProjectCacheManagers(String projectName) {

        try {
            File file = new File(DMPContext.getEnv("DMP_DATA_DIR") + "/" + "DMP-INF",
                    "ndconfig.dmanager");
            if (NdDMPDeploymentUtil.isDMPEnv() && file.exists()) {
                String configFilePath = file.getCanonicalPath();
                NdDeploymentManagerConfigLoader loader =
                        NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader(deploymentManager.getClassLoadingContext());
                NdDeploymentManagerConfig newConfig = loader.load(configFilePath);
                this.config.setRulesProjectLoaderFactory(newConfig.getRulesProjectLoaderFactory());
                this.config.setRulesProjectInnovatorLoaderFactory(newConfig.getRulesProjectInnovatorLoaderFactory());
                this.config.setSerializedRulesProjectLoaderFactory(newConfig.getSerializedRulesProjectLoaderFactory());
                NdRulesProjectLoaderFactory[] factories = config.getRulesProjectLoaderFactory();
                NdSerializedRulesProjectLoaderFactory[] srfactories = config.getSerializedRulesProjectLoaderFactory();
                NdRulesProjectInnovatorLoaderFactory[] ifactories = config.getRulesProjectInnovatorLoaderFactory();
                if (factories != null) {
                    if (rulesProjectLoaders == null) {
                        rulesProjectLoaders = new Vector();
                    }
                    // The whole group is cleared and rebuilt from the new factories. A null array
                    // leaves the existing loaders in place.
                    rulesProjectLoaders.removeAllElements();
                    for (int i = 0; i < factories.length; i++) {
                        rulesProjectLoaders.addElement(factories[i].newRulesProjectLoader(config));
                    }
                }
                if (srfactories != null) {
                    if (serializedRulesProjectLoaders == null) {
                        serializedRulesProjectLoaders = new Vector();
                    }
                    serializedRulesProjectLoaders.removeAllElements();
                    for (int i = 0; i < srfactories.length; i++) {
                        serializedRulesProjectLoaders.addElement(srfactories[i].newSerializedRulesProjectLoader(config));
                    }
                }
                if (ifactories != null) {
                    if (rulesProjectInnovatorLoaders == null) {
                        rulesProjectInnovatorLoaders = new Vector();
                    }
                    // Only the first loader with a matching id is removed, and loaders for other
                    // projects are kept.
                    Iterator it = rulesProjectInnovatorLoaders.listIterator();
                    while (it.hasNext()) {
                        NdRulesProjectInnovatorLoader l = (NdRulesProjectInnovatorLoader) it.next();
                        if (l.getId().equals(projectName)) {
                            it.remove();
                            break;
                        }
                    }
                    for (int i = 0; i < ifactories.length; i++) {
                        // The first non-null factory whose id matches adds one loader. If none
                        // matches, the project is left without an innovator loader.
                        if (ifactories[i] == null || !ifactories[i].getId().equals(projectName)) continue;
                        rulesProjectInnovatorLoaders.addElement(ifactories[i].newRulesProjectInnovatorLoader(config, true));
                        break;
                    }
                }

                deploymentManager.resetProjectCacheManager(config, projectName);
            }
        } catch (NdDeploymentManagerException e) {
            reportException(e);
        } catch (IOException e) {
            reportException(e);
        }
    }

    /**
     * Reports the project as changed when it has no cached entries, when a date is missing, or
     * when the loader's date is later than some cached date, and it stops at the first such entry.
     * For example, cached 1000 and 3000 with a loader date of 2000 reports 2000 at the first
     * entry, while a loader date of 500 reports nothing.
     */
    private void compareWithCachedDates(ModifiableResource mlr,
                                        Vector changedProjects) {
        String projectId = mlr.getId();

        Iterator it = getCachedLastModifiedDates(projectId);
        if (it == null || !it.hasNext()) {
            // The null date here means no cached date exists to compare against.
            changedProjects.addElement(new NdRulesProjectStatus(projectId, null, true));
            return;
        }
        while (it.hasNext()) {
            Date cachedDt = (Date) it.next();
            Date lastModifiedDate = mlr.getLastModified();
            if (lastModifiedDate == null || cachedDt == null) {
                changedProjects.addElement(new NdRulesProjectStatus(projectId, null, true));
                break;
            } else if (lastModifiedDate.getTime() > cachedDt.getTime()) {
                changedProjects.addElement(new NdRulesProjectStatus(projectId, lastModifiedDate, true));
                break;
            }
        }
    }

    /**
     * Returns the project-modified dates from every cached serialized copy of the project, or null
     * when no cache manager or no cache is found. In the DMP environment, the manager is chosen by
     * matching the cache store's project name with the project id; otherwise the first manager is
     * used.
     */
    private Iterator getCachedLastModifiedDates(String projectId) {
        NdProjectCacheManager projectCacheManager = null;

        if (deploymentManager.getProjectCacheManager() != null)
            if (NdDMPDeploymentUtil.isDMPEnv()) {
                // There are multiple ProjectCacheManagers; pick the one for the specified project.
                for (NdProjectCacheManager pcm : deploymentManager.getProjectCacheManager()) {
                    // If several managers match, the last one found is used.
                    if (((NdDMPFileProjectCacheStore)(pcm.getCacheStore())).getProjectName().equals(projectId)) {
                        projectCacheManager = pcm;
                    }
                }
            } else {
                // no DMP env, so there should only be one ProjectCacheManager - defensively, grab the first one. 
                projectCacheManager = deploymentManager.getProjectCacheManager()[0];
            }

        if (projectCacheManager == null)
            return null;

        Iterator it = projectCacheManager.getAllCache(projectId);
        if (it == null)
            return null;

        List list = new ArrayList();
        while (it.hasNext()) {
            byte[] cacheBb = (byte[]) it.next();
            if (cacheBb == null)
                continue;
            // A header that cannot be read adds a null date, which compareWithCachedDates treats
            // as a change.
            list.add(getCacheLastModified(cacheBb));
        }
        return list.iterator();
    }

    /**
     * Reads only the header of the Java-serialized project bytes to get its last-modified time.
     * Any failure is reported and yields null.
     */
    protected Date getCacheLastModified(byte[] bb) {
        try {
            return NdServerRulesAgent
                    .loadHeader(new ByteArrayInputStream(bb), NdServerRulesAgent.SERIALIZATION_JAVA)
                    .getProjectLastModifiedDateTime();
        } catch (Exception e) {
            reportException(e);
        }
        // Fail safe position
        return null;
    }

    /**
     * Sends the failure to the deployment manager's exception listener instead of throwing, so a
     * scan or reset carries on.
     */
    private void reportException(Throwable e) {
        deploymentManager.getExceptionListener().onException(new NdExceptionEvent(e));
    }
}
