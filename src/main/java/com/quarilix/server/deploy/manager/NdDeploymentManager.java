/*
 * Builds, runs and tears down a deployment manager from a config object. Static entry points load
 * the config from a URL or stream, have the config's factory create the manager, then call
 * configure, which creates an event multicaster and an exception multicaster before any
 * factory-made component. Each component is recorded in a per-role Vector and then started,
 * exported or connected by registerComponent. Shutdown, removal of a managed listener, or cleanup
 * after a failed configure take components out of those Vectors and undo each step. Non-private
 * managers are kept by name in a static table shared by every instance, and project cache managers
 * sit in a list that can be rebuilt per project in a DMP environment.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerExceptionMonitorFactory;
import com.quarilix.server.config.NdDeploymentManagerMgmtBeanConfig;
import com.quarilix.server.config.NdDeploymentManagerMonitorFactory;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdDeploymentManagerSupportFactory;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheStoreFactory;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.deploy.manager.management.NdDefaultDeploymentManagerMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDeploymentManagerMgmtBean;
import com.quarilix.server.management.NdManagementException;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.server.management.config.NdMgmtBeanPublisherServerFactory;
import com.quarilix.system.NdAsyncExceptionMulticaster;
import com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster;
import com.quarilix.system.NdConnectableAdapter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdExportableAdapter;
import com.quarilix.system.NdMutexManager;
import com.quarilix.system.NdRunnableStoppable;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLogManager;
import com.quarilix.util.logging.NdLogManagerFactory;
import com.quarilix.util.logging.NdLoggerConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements NdDeploymentListener so a deployment can report to it; onDeploymentEvent turns rules
 * source updates into manager events.
 */
public class NdDeploymentManager implements NdDeploymentListener {
    /**
     * Set once by the constructor; its name and private flag decide whether this manager enters
     * the shared static table.
     */
    private final NdDeploymentManagerConfig config;

    /**
     * Only stores the config; both multicasters stay null until configure runs, so firing events
     * or adding listeners before then throws NullPointerException.
     */
    public NdDeploymentManager(NdDeploymentManagerConfig config) {
        this.config = config;
    }

    public NdDeploymentManagerConfig getConfig() {
        return config;
    }

    /** Creates the multicasters, the management bean, the log manager and all configured components,
     * then registers this manager and fires the start event. */
    protected void configure() throws NdDeploymentManagerException {
        // The event multicaster is created and started first, because the management bean, server
        // managers and monitors created below subscribe to it as they are made.
        eventMulticaster = getConfig().getDeploymentManagerEventMulticasterFactory().newDeploymentManagerEventMulticaster();
        if (eventMulticaster instanceof NdRunnableStoppable) {
            ((NdRunnableStoppable) eventMulticaster).start();
        }
        // The exception multicaster comes next and is cast to the threaded asynchronous type;
        // server managers, the runtime exception handler and project cache managers all receive
        // it, so it must exist before them.
        exceptionMulticaster = (NdAsyncExceptionMulticaster) getConfig().getDeploymentManagerAsynExceptionMulticasterFactory().newDeploymentManagerAsyncExceptionMulticaster();
        if (exceptionMulticaster instanceof NdRunnableStoppable) {
            ((NdRunnableStoppable) exceptionMulticaster).start();
        }
        // One handler, built around this manager and the exception multicaster, is shared by every
        // runnable support component created below.
        runtimeExceptionHandler = new NdDeploymentManagerRuntimeExceptionHandler(this, exceptionMulticaster);
        // The management bean is created before the other components so that server managers,
        // logging monitors and the first project cache manager can be published to it as they are
        // made.
        createDeploymentManagerMgmtBean(getConfig());
        // Loggers are set up before any server manager or monitor is created.
        createLogManager(getConfig());
        createDeploymentManagerServerManagers(getConfig());
        createDeploymentManagerMonitors(getConfig());
        createDeploymentManagerExceptionMonitors(getConfig());
        createDeploymentManagerSupports(getConfig());
        // Cache managers need the exception multicaster and an already set mgmtBean to publish the
        // first cache, so they come last.
        createProjectCacheManagers(getConfig());
        // Do not make any private deployment managers available
        if (!getConfig().isPrivate()) {
            // A later put with the same name replaces the earlier manager in the shared table;
            // releaseAfterFailedConfigure removes the entry only while it still points at this
            // instance.
            deploymentManagers.put(getConfig().getName(), this);
        }
        // DEPLOYMENT_MANAGER_CONFIGURED is fired only after every component has been created and
        // started.
        fireEventOfType(NdDeploymentManagerEvent.DEPLOYMENT_MANAGER_CONFIGURED);
    }

    /**
     * Creates one server manager per configured factory, passing this manager in, and fully
     * registers each before moving to the next.
     */
    protected void createDeploymentManagerServerManagers(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        try {
            NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactories = config.getDeploymentManagerServerManagerFactory();
            if (deploymentManagerServerManagerFactories != null) {
                for (int j = 0; j < deploymentManagerServerManagerFactories.length; j++) {
                    NdDeploymentManagerServerManager deploymentManagerServerManager = deploymentManagerServerManagerFactories[j].newDeploymentManagerServerManager(this);
                    // Only the managed server manager type can receive the exception multicaster;
                    // any other type aborts configure with a checked exception, which the
                    // RuntimeException catch below does not wrap.
                    if (deploymentManagerServerManager instanceof NdManagedDeploymentManagerServerManager) {
                        ((NdManagedDeploymentManagerServerManager) deploymentManagerServerManager)
                            .setExceptionListener(exceptionMulticaster);
                    } else {
                        throw new NdDeploymentManagerException(NdStrings.getString("NotManagedDMServerManager"));
                    }
                    if (mgmtBean != null) {
                        // Published to the management bean, when one exists, before the server
                        // manager is started.
                        mgmtBean.publishServerManagerMgmtBean(deploymentManagerServerManager);
                    }
                    // The manager is recorded and subscribed to events before registerComponent
                    // starts, exports or connects it.
                    addDeploymentManagerServerManager(deploymentManagerServerManager);
                    registerComponent(deploymentManagerServerManager);
                }
            }
        } catch (RuntimeException runtimeException) {
            // Only runtime failures are wrapped, with the config name in the message; server
            // managers created before the failure stay recorded, so releaseAfterFailedConfigure
            // can stop them.
            throw new NdDeploymentManagerException(
                NdStrings.formatWithOneArg("CreateDeploymentManagerServerManagerFailed", config.getName()), runtimeException);
        }
    }

    /**
     * Runs both steps under this instance's lock: the server manager is recorded for lookup, then
     * subscribed to manager events.
     */
    public synchronized void addDeploymentManagerServerManager(NdDeploymentManagerServerManager deploymentManagerServerManager)
        throws NdDeploymentManagerException {
        addServerManagerRecord(deploymentManagerServerManager);
        addDeploymentManagerListener(deploymentManagerServerManager);
    }

    /**
     * Linear search by getServerManagerName in insertion order; returns null when nothing was
     * added or nothing matches. A null name throws NullPointerException once the list holds an
     * entry.
     */
    public synchronized NdDeploymentManagerServerManager getDeploymentManagerServerManager(String name) {
        NdDeploymentManagerServerManager serverManager = null;
        if (serverManagers != null) {
            for (int i = 0; i < serverManagers.size(); i++) {
                NdDeploymentManagerServerManager deploymentManagerServerManager = (NdDeploymentManagerServerManager) serverManagers.elementAt(i);
                if (name.equals(deploymentManagerServerManager.getServerManagerName())) {
                    return deploymentManagerServerManager;
                }
            }
        }
        return serverManager;
    }

    /**
     * Every monitor goes through addManagedDeploymentManagerListener, so it is tracked, subscribed
     * to events and started, exported or connected, and shutdown later undoes each of these.
     */
    protected void createDeploymentManagerMonitors(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        try {
            NdDeploymentManagerMonitorFactory[] deploymentManagerMonitorFactories = config.getDeploymentManagerMonitorFactory();

            if (deploymentManagerMonitorFactories != null) {
                for (int j = 0; j < deploymentManagerMonitorFactories.length; j++) {
                    // The factory result is cast to the monitor type; a factory producing another
                    // type throws ClassCastException, which the catch below wraps.
                    NdDeploymentManagerMonitor deploymentManagerMonitor =
                        (NdDeploymentManagerMonitor) deploymentManagerMonitorFactories[j].newDeploymentManagerMonitor(this);

                    addManagedDeploymentManagerListener(deploymentManagerMonitor);
                }
            }
        } catch (RuntimeException runtimeException) {
            throw new NdDeploymentManagerException(NdStrings.formatWithOneArg("CreateDeploymentManagerMonitorFailed", config.getName()),
                runtimeException);
        }
    }

    /**
     * Exception monitors take the managed path, so each is subscribed to the exception multicaster
     * and tracked for removal at shutdown; failures use the same message key as
     * createDeploymentManagerMonitors.
     */
    protected void createDeploymentManagerExceptionMonitors(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        try {
            NdDeploymentManagerExceptionMonitorFactory[] deploymentManagerExceptionMonitorFactories = config.
                getDeploymentManagerExceptionMonitorFactory();

            if (deploymentManagerExceptionMonitorFactories != null) {
                for (int j = 0; j < deploymentManagerExceptionMonitorFactories.length; j++) {
                    NdExceptionListener excepionMonitor =
                        deploymentManagerExceptionMonitorFactories[j].newExceptionMonitor(this);

                    addManagedExceptionListener(excepionMonitor);
                }
            }
        } catch (RuntimeException runtimeException) {
            throw new NdDeploymentManagerException(NdStrings.formatWithOneArg("CreateDeploymentManagerMonitorFailed", config.getName()),
                runtimeException);
        }
    }

    /**
     * Support objects are not subscribed to any multicaster; they are only given the shared
     * handler when runnable and then registered by role.
     */
    protected void createDeploymentManagerSupports(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        try {
            NdDeploymentManagerSupportFactory[] deploymentManagerSupportFactories = config.getDeploymentManagerSupportFactory();
            if (deploymentManagerSupportFactories != null) {
                for (int j = 0; j < deploymentManagerSupportFactories.length; j++) {
                    Object supportObject = deploymentManagerSupportFactories[j].newDeploymentManagerSupport(this);
                    // The handler is set before registerComponent calls start, so it is in place
                    // from the first moment the component runs.
                    if (supportObject instanceof NdRunnableStoppable) {
                        ((NdRunnableStoppable) supportObject).setRuntimeExceptionHandler(runtimeExceptionHandler);
                    }
                    registerComponent(supportObject);
                }
            }
        } catch (RuntimeException runtimeException) {
            throw new NdDeploymentManagerException(NdStrings.formatWithOneArg("CreateDeploymentManagerSupportFailed", config.getName()),
                runtimeException);
        }
    }

    /**
     * Returns a fresh array copy, of length zero when no server manager was added or after
     * shutdown emptied the record.
     */
    public NdDeploymentManagerServerManager[] getDeploymentManagerServerManagers() {
        NdDeploymentManagerServerManager[] deploymentManagerServerManagers = new NdDeploymentManagerServerManager[serverManagers != null ? serverManagers.size() : 0];
        if (serverManagers != null) {
            serverManagers.copyInto(deploymentManagerServerManagers);
        }
        return deploymentManagerServerManagers;
    }

    /**
     * DEPLOYMENT_MANAGER_SHUTDOWN is fired first, while every listener is still attached.
     * Components are then unexported, disconnected and stopped before any listener is removed, and
     * the event multicaster is stopped last within this first stage.
     */
    public void shutdown() throws NdDeploymentManagerException {
        fireEventOfType(NdDeploymentManagerEvent.DEPLOYMENT_MANAGER_SHUTDOWN);
        try {
            unexportAdapters();
            disconnectAdapters();
            stopRunnableStoppables();
            // Disposing the bean also clears mgmtBean, so later publish and unpublish calls on
            // logging monitors become no-ops.
            disposeMgmtBean();
            removeManagedListeners();
            // Server managers are only dropped from the record here; their start, export and
            // connect steps were already undone by the three sweeps above.
            removeServerManagers();
            if (eventMulticaster instanceof NdRunnableStoppable) {
                ((NdDeploymentManagerAsyncEventMulticaster) eventMulticaster).stopRunning();
            }
        } catch (InterruptedException interruptedException) {
            // The exception multicaster is still running at this point, so the interruption can be
            // reported before it is rethrown unchecked; the second stage and the registry removal
            // are then skipped.
            notifyException(interruptedException);
            throw new NdWrappedRuntimeException(interruptedException);
        }
        try {
            // Exception listeners are removed and the exception multicaster stopped only after the
            // event side is down, so failures up to here can still be reported.
            removeTrackedExceptionListeners();
            ((NdRunnableStoppable) exceptionMulticaster).stopRunning();
        } catch (InterruptedException e) {
            throw new NdWrappedRuntimeException(e);
        }

        // Reached only when both stages completed; afterwards getDeploymentManager no longer finds
        // this manager by name.
        if (!getConfig().isPrivate()) {
            deploymentManagers.remove(getConfig().getName());
        }
    }

    /**
     * Undoes what a configure() that did not complete has already started, without firing events.
     * The original configure failure is what the caller sees.
     */
    private void releaseAfterFailedConfigure() {
        // Steps run in the same order as shutdown's first stage, minus the listener removal; an
        // exception from any step ends the try block, and the finally block still runs.
        try {
            unexportAdapters();
            disconnectAdapters();
            stopRunnableStoppables();
            disposeMgmtBean();
            // Multicasters are stopped after the components that may still report to them.
            if (eventMulticaster instanceof NdRunnableStoppable) {
                ((NdRunnableStoppable) eventMulticaster).stopRunning();
            }
            if (exceptionMulticaster instanceof NdRunnableStoppable) {
                ((NdRunnableStoppable) exceptionMulticaster).stopRunning();
            }
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag so the caller's thread still sees the interruption after
            // the configure failure is rethrown.
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            // The configure failure is reported to the caller instead.
        } finally {
            // Removes the entry only if it maps to this instance, so another manager registered
            // under the same name stays in place.
            if (!getConfig().isPrivate() && deploymentManagers.get(getConfig().getName()) == this) {
                deploymentManagers.remove(getConfig().getName());
            }
        }
    }

    /**
     * Wraps the type and argument in an event with this manager as its source and hands it to the
     * event multicaster; configure must have set the multicaster first.
     */
    private void fireEvent(int eventType, Object arg) {
        NdDeploymentManagerEvent deploymentManagerEvent = new NdDeploymentManagerEvent(this, eventType, arg);
        eventMulticaster.onDeploymentManagerEvent(deploymentManagerEvent);
    }

    private void fireEventOfType(int eventType) {
        fireEvent(eventType, null);
    }

    /**
     * Public entry for components to send an event of any type, with an argument, through the same
     * multicaster.
     */
    public void notifyDeploymentManagerEvent(int eventType, Object arg) {
        fireEvent(eventType, arg);
    }

    /**
     * Roles are checked independently, so a component that is both runnable and connectable is
     * started and then connected. Each is recorded before it is started, exported or connected, so
     * if that call throws, the stop, unexport or disconnect sweeps still find it.
     */
    private void registerComponent(Object component) {
        if (component instanceof NdRunnableStoppable) {
            addRunnableStoppable((NdRunnableStoppable) component);
            ((NdRunnableStoppable) component).start();
        }
        if (component instanceof NdExportableAdapter) {
            addExportableAdapter((NdExportableAdapter) component);
            ((NdExportableAdapter) component).export();
        }
        if (component instanceof NdConnectableAdapter) {
            addConnectableAdapter((NdConnectableAdapter) component);
            ((NdConnectableAdapter) component).connect();
        }
        // Logging monitors are published to the management bean only when a bean exists.
        if (component instanceof NdDMLoggingMonitor) {
            publishLoggingMonitor((NdDMLoggingMonitor) component);
        }
    }

    private void publishLoggingMonitor(NdDMLoggingMonitor loggingMonitor) {
        if (mgmtBean != null) {
            mgmtBean.publishLoggingMonitor(loggingMonitor);
        }
    }

    /**
     * The Vector is created lazily and set back to null by stopRunnableStoppables, so adding after
     * shutdown starts a new list.
     */
    private synchronized void addRunnableStoppable(NdRunnableStoppable runnableStoppable) {
        if (runnableStoppables == null) {
            runnableStoppables = new Vector();
        }
        runnableStoppables.addElement(runnableStoppable);
    }

    /**
     * Takes a snapshot and nulls the field under the lock, then calls stopRunning outside it,
     * since stopping may wait and other synchronized methods must not be held up. A second call
     * finds nothing to stop.
     */
    private void stopRunnableStoppables() throws InterruptedException {
        NdRunnableStoppable[] rss = null;

        synchronized (this) {
            rss = new NdRunnableStoppable[runnableStoppables != null ? runnableStoppables.size() : 0];
            if (runnableStoppables != null) {
                runnableStoppables.copyInto(rss);
                runnableStoppables = null;
            }
        }

        for (int i = 0; i < rss.length; i++) {
            rss[i].stopRunning();
        }
    }

    private synchronized void addConnectableAdapter(NdConnectableAdapter connectableAdapter) {
        if (connectableAdapters == null) {
            connectableAdapters = new Vector();
        }
        connectableAdapters.addElement(connectableAdapter);
    }

    /**
     * Same snapshot-then-act pattern as stopRunnableStoppables: the field is nulled under the lock
     * and each disconnect runs outside it.
     */
    private void disconnectAdapters() {
        NdConnectableAdapter[] ca = null;

        synchronized (this) {
            ca = new NdConnectableAdapter[connectableAdapters != null ? connectableAdapters.size() : 0];
            if (connectableAdapters != null) {
                connectableAdapters.copyInto(ca);
                connectableAdapters = null;
            }
        }

        for (int i = 0; i < ca.length; i++) {
            ca[i].disconnect();
        }
    }

    private synchronized void addExportableAdapter(NdExportableAdapter exportableAdapter) {
        if (exportableAdapters == null) {
            exportableAdapters = new Vector();
        }
        exportableAdapters.addElement(exportableAdapter);
    }

    /**
     * Same pattern again: the list is taken and nulled under the lock, then each adapter is
     * unexported outside it.
     */
    private void unexportAdapters() {
        NdExportableAdapter[] ea = null;

        synchronized (this) {
            ea = new NdExportableAdapter[exportableAdapters != null ? exportableAdapters.size() : 0];
            if (exportableAdapters != null) {
                exportableAdapters.copyInto(ea);
                exportableAdapters = null;
            }
        }

        for (int i = 0; i < ea.length; i++) {
            ea[i].unexport();
        }
    }

    private void addServerManagerRecord(NdDeploymentManagerServerManager deploymentManagerServerManager) {
        synchronized (this) {
            if (serverManagers == null) {
                serverManagers = new Vector();
            }
            serverManagers.addElement(deploymentManagerServerManager);
        }
    }

    /**
     * Empties the record but keeps the Vector, unlike the runnable, exportable and connectable
     * lists, which are nulled; nothing is called on the removed managers.
     */
    private void removeServerManagers() {
        synchronized (this) {
            if (serverManagers != null) {
                NdDeploymentManagerServerManager[] nesm = new NdDeploymentManagerServerManager[serverManagers.size()];
                serverManagers.copyInto(nesm);
                serverManagers.removeAllElements();
            }
        }
    }

    /**
     * Records a listener added through addManagedDeploymentManagerListener so
     * removeManagedListeners can unsubscribe it at shutdown.
     */
    private void trackManagedListener(NdDeploymentManagerListener listener) {
        synchronized (this) {
            if (managedListeners == null) {
                managedListeners = new Vector();
            }
            managedListeners.addElement(listener);
        }
    }

    /**
     * Snapshot and clear under the lock, then unsubscribe each listener from the event multicaster
     * outside it; a null snapshot means nothing was ever tracked.
     */
    private void removeManagedListeners() throws NdDeploymentManagerException {
        NdDeploymentManagerListener[] nml = null;

        synchronized (this) {
            if (managedListeners != null) {
                nml = new NdDeploymentManagerListener[managedListeners.size()];
                managedListeners.copyInto(nml);
                managedListeners.removeAllElements();
            }
        }

        if (nml != null) {
            for (int i = 0; i < nml.length; i++) {
                removeDeploymentManagerListener(nml[i]);
            }
        }
    }

    /**
     * Records a managed exception listener so removeTrackedExceptionListeners can unsubscribe it
     * at shutdown.
     */
    private void trackExceptionListener(NdExceptionListener listener) {
        synchronized (this) {
            if (trackedExceptionListeners == null) {
                trackedExceptionListeners = new Vector();
            }
            trackedExceptionListeners.addElement(listener);
        }
    }

    /**
     * Uses removeExceptionListener, the unmanaged path, so listeners are only unsubscribed here;
     * their stop, unexport and disconnect already happened in shutdown's first stage.
     */
    private void removeTrackedExceptionListeners() throws NdDeploymentManagerException {
        NdExceptionListener[] nml = null;

        synchronized (this) {
            if (trackedExceptionListeners != null) {
                nml = new NdExceptionListener[trackedExceptionListeners.size()];
                trackedExceptionListeners.copyInto(nml);
                trackedExceptionListeners.removeAllElements();
            }
        }

        if (nml != null) {
            for (int i = 0; i < nml.length; i++) {
                removeExceptionListener(nml[i]);
            }
        }
    }

    /**
     * Requires the event multicaster, which configure sets before anything else subscribes.
     */
    public void addDeploymentManagerListener(NdDeploymentManagerListener deploymentManagerListener) throws NdDeploymentManagerException {
        eventMulticaster.addNdDeploymentManagerListener(deploymentManagerListener);
    }

    public void removeDeploymentManagerListener(NdDeploymentManagerListener deploymentManagerListener) throws NdDeploymentManagerException {
        eventMulticaster.removeNdDeploymentManagerListener(deploymentManagerListener);
    }

    /**
     * Tracking comes first so shutdown can unsubscribe the listener; it is subscribed to events
     * before registerComponent starts it.
     */
    public void addManagedDeploymentManagerListener(NdDeploymentManagerListener deploymentManagerListener)
        throws NdDeploymentManagerException {
        trackManagedListener(deploymentManagerListener);
        addDeploymentManagerListener(deploymentManagerListener);
        registerComponent(deploymentManagerListener);
    }

    /**
     * Reverses addManagedDeploymentManagerListener: the listener is untracked, unsubscribed, then
     * stopped, unexported, disconnected or unpublished for the roles it is still recorded under.
     */
    public void removeManagedDeploymentManagerListener(NdDeploymentManagerListener deploymentManagerListener)
        throws NdDeploymentManagerException {
        synchronized (this) {
            if (managedListeners != null) {
                managedListeners.removeElement(deploymentManagerListener);
            }
        }

        removeDeploymentManagerListener(deploymentManagerListener);

        try {
            detachManagedObject(deploymentManagerListener);
        } catch (InterruptedException ie) {
            // Interruption while stopping the listener is rethrown as the checked manager
            // exception.
            throw new NdDeploymentManagerException(ie);
        }
    }

    public void addManagedExceptionListener(NdExceptionListener listener) throws NdDeploymentManagerException {
        _addNdExceptionListener(listener,true);
    }

    public void addExceptionListener(NdExceptionListener listener) throws NdDeploymentManagerException {
        _addNdExceptionListener(listener,false);
    }

    /**
     * Subscribes the listener only when the exception multicaster is one of the two known
     * asynchronous types; for any other type it is not subscribed. Only managed listeners are
     * tracked and passed to registerComponent.
     */
    public void _addNdExceptionListener(NdExceptionListener listener, boolean managed) {
        if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster) {
            ((NdAsyncExceptionMulticaster) exceptionMulticaster).addNdExceptionListener(listener);
        } else if (exceptionMulticaster instanceof NdAsyncNonThreadedExceptionMulticaster) {
            ((NdAsyncNonThreadedExceptionMulticaster) exceptionMulticaster).addNdExceptionListener(listener);
        }
        if (managed) {
            trackExceptionListener(listener);
            registerComponent(listener);
        }
    }

    /**
     * Managed removal: unsubscribes, untracks and detaches the listener's roles, turning an
     * interruption into the checked manager exception.
     */
    public void removeManagedExceptionListener(NdExceptionListener listener) throws NdDeploymentManagerException {
        try {
            detachExceptionListener(listener,true);
        } catch (InterruptedException ie) {
            throw new NdDeploymentManagerException(ie);
        }
    }

    /**
     * Catches any Exception, not only interruption, and rethrows it as the checked manager
     * exception.
     */
    public void removeExceptionListener(NdExceptionListener listener) throws NdDeploymentManagerException {
        try {
            detachExceptionListener(listener,false);
        } catch (Exception ie) {
            throw new NdDeploymentManagerException(ie);
        }
    }

    /**
     * The unmanaged path only unsubscribes; the managed path also untracks the listener and undoes
     * its start, export, connect and logging-monitor publication.
     */
    private void detachExceptionListener(NdExceptionListener listener,boolean managed) throws InterruptedException {
        if (exceptionMulticaster instanceof NdAsyncExceptionMulticaster) {
            ((NdAsyncExceptionMulticaster) exceptionMulticaster).removeNdExceptionListener(listener);
        } else if (exceptionMulticaster instanceof NdAsyncNonThreadedExceptionMulticaster) {
            ((NdAsyncNonThreadedExceptionMulticaster) exceptionMulticaster).removeNdExceptionListener(listener);
        }
        if (managed) {
            synchronized (this) {
                if (trackedExceptionListeners != null) {
                    trackedExceptionListeners.removeElement(listener);
                }
            }
            detachManagedObject(listener);
        }
    }

    /**
     * Each remove helper acts only if the object was still in its list, so an object detached
     * twice, or after shutdown nulled the lists, is not stopped, unexported or disconnected again.
     */
    private void detachManagedObject(Object managed) throws InterruptedException {
        if (managed instanceof NdRunnableStoppable) {
            removeRunnableStoppable(managed);
        }

        if (managed instanceof NdExportableAdapter) {
            removeExportableAdapter(managed);
        }
        if (managed instanceof NdConnectableAdapter) {
            removeConnectableAdapter(managed);
        }
        if (managed instanceof NdDMLoggingMonitor) {
            unpublishLoggingMonitor((NdDMLoggingMonitor) managed);
        }
    }

    /**
     * removeElement reports whether the object was present; stopRunning runs outside the lock so
     * waiting on it does not block other synchronized methods.
     */
    private void removeRunnableStoppable(Object listener) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (runnableStoppables != null) {
                removed = runnableStoppables.removeElement(listener);
            }
        }
        if (removed) {
            ((NdRunnableStoppable) listener).stopRunning();
        }
    }

    /**
     * Disconnects only an adapter that was still recorded, outside the lock.
     */
    private void removeConnectableAdapter(Object listener) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (connectableAdapters != null) {
                removed = connectableAdapters.removeElement(listener);
            }
        }
        if (removed) {
            ((NdConnectableAdapter) listener).disconnect();
        }
    }

    /**
     * Unexports only an adapter that was still recorded, outside the lock.
     */
    private void removeExportableAdapter(Object listener) throws InterruptedException {
        boolean removed = false;
        synchronized (this) {
            if (exportableAdapters != null) {
                removed = exportableAdapters.removeElement(listener);
            }
        }
        if (removed) {
            ((NdExportableAdapter) listener).unexport();
        }
    }

    /**
     * No-op when there is no management bean or after disposeMgmtBean has cleared it.
     */
    private void unpublishLoggingMonitor(NdDMLoggingMonitor loggingMonitor) {
        if (mgmtBean != null) {
            mgmtBean.unpublishLoggingMonitor(loggingMonitor);
        }
    }

    /**
     * Only RULES_SOURCES_UPDATED deployment events are forwarded, as RULES_SOURCES_UPDATED manager
     * events carrying the project statuses. Other types are dropped.
     */
    @Override
    public void onDeploymentEvent(NdDeploymentEvent deploymentEvent) {
        if (deploymentEvent.getEventType() == NdDeploymentEvent.RULES_SOURCES_UPDATED) {
            fireEvent(NdDeploymentManagerEvent.RULES_SOURCES_UPDATED, deploymentEvent.getRulesProjectStatuss());
        }
    }

    // static constructors wrappers

    /**
     * Returns a config object configured by the given URL
     * <p/>
     *
     * @param configFileURL : The URL of the config file to use when building the config object.
     *                      Must be not <CODE>null</code> and must have a length of at least one.
     * @return config object from file
     * @throws NdDeploymentManagerException if an error is encountered during reading and parsing the xml file
     */
    public static NdDeploymentManagerConfig getConfig(String configFileURL) throws NdDeploymentManagerException {
        return getConfig(configFileURL, null);
    }

    /**
     * @param configFileURL  : The URL of the config file to use when building the config object.
     *                       Must be not <CODE>null</code> and must have a length of at least one.
     * @param javaMethodArgs : The arguments to be passed to the user application,
     *                       in the case of an optional constructor
     * @return config object from file
     * @throws NdDeploymentManagerException if an error is encountered during reading and parsing the xml file
     */
    public static NdDeploymentManagerConfig getConfig(String configFileURL, Object[] javaMethodArgs) throws NdDeploymentManagerException {
        // Both checks throw the unchecked IllegalArgumentException, not the declared manager
        // exception; an empty string, for example, fails the length check.
        if (configFileURL == null) {
            throw new IllegalArgumentException(NdStrings.getString("DeploymentManagerConfigFileURLNull"));
        }
        if (configFileURL.length() < 1) {
            throw new IllegalArgumentException(NdStrings.getString("DeploymentManagerConfigFileURLZeroLength"));
        }
        // The default loader parses the file; the arguments are stored on the config's manager
        // factory only when both they and the loaded config are non-null, so they sit on the
        // factory createDeploymentManager uses.
        NdDeploymentManagerConfig config = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader().load(configFileURL);
        if (javaMethodArgs != null && config != null) {
            config.getDeploymentManagerFactory().setJavaMethodArg(javaMethodArgs);
        }
        return config;
    }

    /**
     * Returns a config object configured by the given XML input stream
     * <p/>
     *
     * @param configStream : The input stream of the config file to use when building the config object.
     *                     Must be not <CODE>null</code>.
     * @return config object from stream
     * @throws NdDeploymentManagerException if an error is encountered during reading and parsing the xml file
     */
    public static NdDeploymentManagerConfig getConfig(InputStream configStream, NdClassLoadingContext classLoadingContext, Object[] javaMethodArgs) throws NdDeploymentManagerException {
        // The class loading context selects the loader that reads the stream; arguments are
        // attached as in the URL variant.
        NdDeploymentManagerConfig config = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader(classLoadingContext).load(configStream);
        if (javaMethodArgs != null && config != null) {
            config.getDeploymentManagerFactory().setJavaMethodArg(javaMethodArgs);
        }
        return config;
    }

    /**
     * Creates a deployment manager object configured the given config object
     *
     * @param config : The config object to use when building the deployment manager.
     *               Must be not <CODE>null</code>.
     * @return deployment manager configured by a config object
     */
    public static NdDeploymentManager createDeploymentManager(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        // Stays null until the factory returns, so a factory failure never reaches the cleanup
        // below.
        NdDeploymentManager deploymentManager = null;
        try {
            // The factory result is cast to this class, so a factory producing another type fails
            // with ClassCastException, which the outer catch wraps.
            deploymentManager = (NdDeploymentManager) config.getDeploymentManagerFactory().newDeploymentManager(config);
            try {
                // A configure failure first undoes the partly built manager, then is rethrown
                // unchanged.
                deploymentManager.configure();
            } catch (NdDeploymentManagerException | RuntimeException configureException) {
                deploymentManager.releaseAfterFailedConfigure();
                throw configureException;
            }
        } catch (RuntimeException runtimeException) {
            // Runtime failures, including those rethrown by the inner catch, are wrapped with the
            // config name; a checked NdDeploymentManagerException passes through unwrapped.
            throw new NdDeploymentManagerException(NdStrings.formatWithOneArg("CreateDeploymentManagerFromConfigFailed", config.getName()), runtimeException);
        }
        return deploymentManager;
    }

    /**
     * Creates a deployment manager object configured by the given URL, which act as setting object of configuration.
     *
     * @param configFileURL : The URL of the config file to use when building the deployment manager.
     * @return Deployment Manager
     * @throws NdDeploymentManagerException while parsing file or while creating deployment manager
     */
    public static NdDeploymentManager createDeploymentManager(String configFileURL) throws NdDeploymentManagerException {
        return createDeploymentManager(configFileURL, null);
    }

    /**
     * Creates a deployment manager object configured by the given URL, which act as setting object of configuration.
     *
     * @param configFileURL  : The URL of the config file to use when building the deployment manager.
     * @param javaMethodArgs : The arguments to be passed to the user application, in the case of a constructor
     * @return Deployment Manager
     * @throws NdDeploymentManagerException while parsing file or while creating deployment manager
     */
    public static NdDeploymentManager createDeploymentManager(String configFileURL, Object[] javaMethodArgs) throws NdDeploymentManagerException {
        // Loads the config first, so a null or empty URL fails with IllegalArgumentException
        // before any manager is created.
        return createDeploymentManager(getConfig(configFileURL, javaMethodArgs));
    }

    /**
     * Reads the shared table; null for a name never registered, for a private manager, and after
     * shutdown or a failed configure removed the entry.
     */
    public static NdDeploymentManager getDeploymentManager(String name) {
        return (NdDeploymentManager) deploymentManagers.get(name);
    }

    // end of static constructors

    // DeployMgmt Bean

    protected void createDeploymentManagerMgmtBean(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        // Without a management bean config, neither publisher server nor bean is made; mgmtBean
        // stays null and every publish call elsewhere is skipped.
        NdDeploymentManagerMgmtBeanConfig dmConfig = config.getDeploymentManagerMgmtBeanConfig();
        if (dmConfig != null) {
            NdMgmtBeanPublisherServerFactory publisherserverFactory = dmConfig.getPublisherServerFactory();
            try {
                // The publisher server is created before the bean, and its management exception is
                // wrapped.
                publisherServer = publisherserverFactory.newPublisherServer();
            } catch (NdManagementException mee) {
                throw new NdDeploymentManagerException(mee);
            }

            mgmtBean = (NdDefaultDeploymentManagerMgmtBean) dmConfig.getDeploymentManagerMgmtBeanFactory().newNdDeploymentManagerMgmtBean(this);

            ((NdMgmtBean) mgmtBean).publish();
            addDeploymentManagerListener(mgmtBean);
            addExceptionListener(mgmtBean);
        }
    }

    /**
     * Keyed on publisherServer; the bean is disposed and mgmtBean cleared before the server shuts
     * down, and a server failure is wrapped.
     */
    private void disposeMgmtBean() throws NdDeploymentManagerException {
        if (publisherServer != null) {
            ((NdMgmtBean) mgmtBean).dispose();
            mgmtBean = null;
            try {
                publisherServer.shutdown();
            } catch (NdManagementException mee) {
                throw new NdDeploymentManagerException(mee);
            }
        }
    }

    // end of DeployMgmt Bean

    protected void createLogManager(NdDeploymentManagerConfig config) throws NdDeploymentManagerException {
        // A default factory is used when the config names none.
        NdLogManagerFactory factory = config.getLogManagerFactory();
        if (factory == null) {
            factory = new NdLogManagerFactory();
        }
        logManager = factory.createLogManager();
        NdLoggerConfig[] configs = config.getLoggerConfig();
        if (configs != null) {
            for (int i = 0; i < configs.length; i++) {
                // getLogger is called for each logger config and its result discarded, creating
                // the loggers before components are built.
                logManager.getLogger(configs[i]);
            }
        }
    }

    // getter
    public NdLogManager getLogManager() {
        return logManager;
    }

    public NdDeploymentManagerMgmtBean getDeploymentManagerMgmtBean() {
        return mgmtBean;
    }

    /**
     * Returns null, not an empty array, when there are no cache managers, and a new array on each
     * call; createProjectCacheManagers relies on the null to decide whether to add a fallback
     * cache.
     */
    public NdProjectCacheManager[] getProjectCacheManager() {
        if (projectCacheManagers.isEmpty()) {
            return null;
        }
        NdProjectCacheManager[] nay = new NdProjectCacheManager[projectCacheManagers.size()];
        for (int i = 0; i < projectCacheManagers.size(); i++) {
            nay[i] = projectCacheManagers.get(i);
        }
        return nay;
    }
    /**
     * Returns the exception multicaster itself, so a caller reporting to it reaches every
     * subscribed exception listener.
     */
    public NdExceptionListener getExceptionListener() {
        return exceptionMulticaster;
    }

    /**
     * The same mutex manager, created with this instance, is returned on every call.
     */
    public NdMutexManager getCompilationMutexManager() {
        return compilationMutexManager;
    }

    // setter
    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }

    // property "getters"
    public NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    public NdMgmtBeanPublisherServer getPublisherServer() {
        return publisherServer;
    }

    public NdDeploymentManagerChangeMonitor getDeploymentManagerChangeMonitor() {
        return changeMonitor;
    }

    // property "setters"
    public void setDeploymentManagerChangeMonitor(NdDeploymentManagerChangeMonitor changeMonitor) {
        this.changeMonitor = changeMonitor;
    }

    /**
     * Tags the throwable with the current thread before multicasting it.
     */
    public void notifyException(Throwable t) {
        notifyException(new NdExceptionEvent(Thread.currentThread(), t));
    }

    /**
     * Requires configure to have created the exception multicaster.
     */
    public void notifyException(NdExceptionEvent ee) {
        exceptionMulticaster.onException(ee);
    }

    // data section of NdDeploymentManager

    // event
    private NdDeploymentManagerEventMulticaster eventMulticaster;

    /**
     * Components started by registerComponent; null until the first one and again after
     * stopRunnableStoppables.
     */
    private Vector runnableStoppables;

    private Vector connectableAdapters;

    private Vector exportableAdapters;

    private Vector managedListeners;

    /**
     * Server managers in the order added; emptied, not nulled, at shutdown.
     */
    private Vector serverManagers;

    private Vector trackedExceptionListeners;

    // non-private deployment managers by name
    private static final Hashtable deploymentManagers = new Hashtable();

    private NdClassLoadingContext classLoadingContext;

    // Mgmt Bean
    private NdMgmtBeanPublisherServer publisherServer;

    // LogManager
    private NdLogManager logManager;

    // Mgmt Bean
    private NdDefaultDeploymentManagerMgmtBean mgmtBean;

    // centralized Exception Multicaster
    private NdExceptionListener exceptionMulticaster;

    // centralized Runtime Exception Handler
    private NdRuntimeExceptionHandler runtimeExceptionHandler;

    // changeMonitor
    private NdDeploymentManagerChangeMonitor changeMonitor;

    /**
     * Not synchronized; read by getProjectCacheManager and changed by createProjectCacheManagers
     * and resetProjectCacheManager.
     */
    private List<NdProjectCacheManager>projectCacheManagers = new ArrayList<>();
    /**
     * Each cache manager takes the memory-cache flag from the config and reports to the exception
     * multicaster; the factory may be null for the fallback cache below.
     */
    private void addProjectCacheManager(NdProjectCacheStoreFactory factory, NdDeploymentManagerConfig config) {
        NdProjectCacheManager manager = new NdProjectCacheManager(factory, config.isMemoryProjectCacheEnabled(), exceptionMulticaster);
        projectCacheManagers.add(manager);
    }

    private void createProjectCacheManagers(NdDeploymentManagerConfig config) {
        // One cache manager per configured store factory, in array order.
        if (config.getProjectCacheStoreFactory() != null) {
            NdProjectCacheStoreFactory[] factories = config.getProjectCacheStoreFactory();
            for (NdProjectCacheStoreFactory factory : factories) {
                addProjectCacheManager(factory, config);
            }
        }
        // Fallback when no factory produced a manager: with memory caching enabled and outside a
        // DMP environment, one manager is added, with a null factory when the config has none.
        if (getProjectCacheManager() == null && config.isMemoryProjectCacheEnabled() && !NdDMPDeploymentUtil.isDMPEnv()) {
            addProjectCacheManager(config.getProjectCacheStoreFactory() != null ? config.getProjectCacheStoreFactory()[0] : null, config);
        }
        // If we have a cache, and a Management Bean, Publish the Cache to the Mgmt Bean
        if( getProjectCacheManager() != null && mgmtBean != null && !NdDMPDeploymentUtil.isDMPEnv() ) {
            // Only the first cache manager is published, and only when a bean exists outside a DMP
            // environment.
            mgmtBean.publishProjectCacheManagerMgmtBean(getProjectCacheManager()[0]);
        }
    }


    /**
     * Acts only in a DMP environment; elsewhere it does nothing.
     */
    public void resetProjectCacheManager(NdDeploymentManagerConfig config,String projectId){
        if(NdDMPDeploymentUtil.isDMPEnv()){
            Iterator<NdProjectCacheManager>iterator =  projectCacheManagers.listIterator();
            while (iterator.hasNext()){
                NdProjectCacheManager  next= iterator.next();
                // In a DMP environment each store is read as a DMP file store so its project name
                // can be matched.
                NdDMPFileProjectCacheStore store = (NdDMPFileProjectCacheStore)next.getCacheStore();
                // Only the first manager whose project name matches is removed.
                if(store.getProjectName().equals(projectId)){
                    iterator.remove();
                    break;
                }
            }
            // A fresh manager is built from the first factory whose first argument equals the
            // project id and appended to the end; with managers for p1 and p2, resetting p1 leaves
            // the order p2, p1. If no factory matches, the project is left without a manager.
            if(config.getProjectCacheStoreFactory()!=null){
                NdProjectCacheStoreFactory[] factories = config.getProjectCacheStoreFactory();
                for (NdProjectCacheStoreFactory factory : factories) {
                    if(factory.getJavaMethodArg()[0].equals(projectId)){
                        addProjectCacheManager(factory, config);
                        break;
                    }
                }
            }
        }
    }

    /**
     * One mutex manager per deployment manager, created with the instance and never replaced.
     */
    private  final NdMutexManager compilationMutexManager = new NdMutexManager();
}
