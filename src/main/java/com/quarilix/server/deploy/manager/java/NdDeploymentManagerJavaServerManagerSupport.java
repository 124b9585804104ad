package com.quarilix.server.deploy.manager.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPFileProjectCacheStore;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoAdapter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote;
import com.quarilix.server.deploy.manager.NdMonitoredDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.deploy.manager.NdRulesProjectLoaderEvent;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.rules.ModifiableResource;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdExecutor;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provide support for Java server managers that work in conjunction with the Deployment Manager. It keeps track of
 * servers, and notifies the Deployment Manager of various server events.
 */
public class NdDeploymentManagerJavaServerManagerSupport {
    /**
     * Maps server id to a Vector of the service infos tracked for it; a key present with an empty
     * Vector means a known server with no services yet.
     */
    private NdDeploymentManager deploymentManager;
    private String serverManagerName;
    private Hashtable serviceInfosByServer;
    /**
     * Maps server id to a Vector of remote loader objects that are unexported when that server is
     * removed.
     */
    private Hashtable loaderRemotesByServer;
    /**
     * Maps service info to a Vector holding one marker per scheduled reset that has not finished.
     * It is also the monitor that removeServer waits on and that finishing reset tasks notify.
     */
    private Hashtable resetLocks;
    private NdExecutor resetExecutor;
    // Maps NdDeploymentManagerServiceInfo to NdRulesProjectStatus:
    private Hashtable pendingRulesProjectStatuses;
    // Maps project id to NdRulesProjectStatus - used to accumulate most recent
    // rules project status for any resource being used by this object:
    private Hashtable rulesProjectStatuses;
    /**
     * Maps server id to a Vector of monitored loader infos whose listeners are told once when the
     * server is removed.
     */
    private Hashtable monitoredLoaderInfos;
    
    /**
     * Construct instance of NdDeploymentManagerJavaServerManagerSupport for provided deploymentManager and
     * serverManagerName.
     * @param deploymentManager Deployment Manager to be used by this support instance.
     * @param serverManagerName Name of server manager for this support instance.
     */
    public NdDeploymentManagerJavaServerManagerSupport(NdDeploymentManager deploymentManager, String serverManagerName) {
        this.deploymentManager = deploymentManager;
        this.serverManagerName = serverManagerName;
        this.serviceInfosByServer = new Hashtable();
        this.loaderRemotesByServer = new Hashtable();
        this.monitoredLoaderInfos = new Hashtable();
        this.resetLocks = new Hashtable();
        NdDeploymentManagerConfig config = deploymentManager.getConfig();
        this.resetExecutor = config.getDeploymentManagerServiceResetExecutorFactory().newDeploymentManagerServiceResetExecutor();
        this.rulesProjectStatuses = new Hashtable();
        this.pendingRulesProjectStatuses = new Hashtable();
        // Seed rulesProjectStatuses with the current last-modified value of every configured
        // loader, keyed by factory id. Factories with a null id are skipped. Because serialized,
        // innovator and plain factories are read in that order, a later factory with the same id
        // overwrites an earlier one.
        NdSerializedRulesProjectLoaderFactory[] serializedRulesProjectLoaderFactory = 
            config.getSerializedRulesProjectLoaderFactory();
        NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactory = 
            config.getRulesProjectInnovatorLoaderFactory();
        NdRulesProjectLoaderFactory[] rulesProjectLoaderFactory =
            config.getRulesProjectLoaderFactory();
        if (serializedRulesProjectLoaderFactory != null) {
            String id;
            for(int i = 0; i < serializedRulesProjectLoaderFactory.length; i++) {
                id = serializedRulesProjectLoaderFactory[i].getId();
                if (id != null) {
                    ModifiableResource wi = serializedRulesProjectLoaderFactory[i].newSerializedRulesProjectLoader(config);
                    // The flag is false here; postRulesProjectStatus hands out copies with it set
                    // to true.
                    NdRulesProjectStatus status = new NdRulesProjectStatus(id, wi.getLastModified(), false);
                    rulesProjectStatuses.put(serializedRulesProjectLoaderFactory[i].getId(), status);
                }
            }
        }
        if (rulesProjectInnovatorLoaderFactory != null) {
            String id;
            for(int i = 0; i < rulesProjectInnovatorLoaderFactory.length; i++) {
                id = rulesProjectInnovatorLoaderFactory[i].getId();
                if (rulesProjectInnovatorLoaderFactory[i].getId() != null) {
                    ModifiableResource wi = rulesProjectInnovatorLoaderFactory[i].newRulesProjectInnovatorLoader(config, true);
                    NdRulesProjectStatus status = new NdRulesProjectStatus(id, wi.getLastModified(), false);
                    rulesProjectStatuses.put(rulesProjectInnovatorLoaderFactory[i].getId(), status);
                }
            }
        }
        if (rulesProjectLoaderFactory != null) {
            String id;
            for(int i = 0; i < rulesProjectLoaderFactory.length; i++) {
                id = rulesProjectLoaderFactory[i].getId();
                if (rulesProjectLoaderFactory[i].getId() != null) {
                    ModifiableResource wi = rulesProjectLoaderFactory[i].newRulesProjectLoader(config);
                    NdRulesProjectStatus status = new NdRulesProjectStatus(id, wi.getLastModified(), false);
                    rulesProjectStatuses.put(rulesProjectLoaderFactory[i].getId(), status);
                }
            }
        }
    }

    private static Method unexportMethod;
    private static Class unicastRemoteObjectClass;

    static {
        // The RMI lookup is skipped entirely when .NET support is enabled, leaving both fields
        // null so unexportObject does nothing.
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            try {
                unicastRemoteObjectClass = Class.forName("java.rmi.server.UnicastRemoteObject");
                Class c = Class.forName("java.rmi.Remote");
    
                Class[] signature = { c, boolean.class };
                unexportMethod = unicastRemoteObjectClass.getMethod("unexportObject", signature);
                // Only the static unexportObject(Remote, boolean) is usable, because it is invoked
                // with a null target.
                if (unexportMethod != null && !Modifier.isStatic(unexportMethod.getModifiers()))
                    unexportMethod = null;
            }
            catch (Exception ex) {
                // Any lookup failure disables unexporting instead of failing class initialisation.
                unexportMethod = null;
                unicastRemoteObjectClass = null;
            }
        }
    }

    /**
     * Unexport the given object through reflection if it is a UnicastRemoteObject, so the RMI classes are only
     * touched when they are available.
     */
    public static void unexportObject(Object ex_object) {
        if (ex_object == null)
            return;
        
        // Objects that are not UnicastRemoteObject subclasses are ignored. The true argument
        // forces the unexport even with calls in progress, and any failure is swallowed.
        if (unexportMethod != null && unicastRemoteObjectClass != null) {
            try {
                if (NdBaseObject.isAssignableFrom(unicastRemoteObjectClass, ex_object.getClass())) {
                    Object[] args = { ex_object, Boolean.TRUE };
                    unexportMethod.invoke(null, args);
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Get the Deployment Manager associated with this support class.
     * @return Deployment Manager associated with this support class.
     */
    public NdDeploymentManager getDeploymentManager() {
        return deploymentManager;
    }
    /**
     * Get the server manager name associated with this support class.
     * @return Server manager name associated with this support class.
     */
    public String getServerManagerName() {
        return serverManagerName;
    }

    /**
     * Add a server to this support class' set of known servers.
     * @param serverId The id associated with the server to be added.
     */
    public void addServer(String serverId) {
        synchronized (serviceInfosByServer) {
            // An existing list is never replaced, so adding a known server keeps its tracked
            // services. The event below is still fired on every call, outside this block (inside
            // the lock when trackServiceInfo calls this).
            if (serviceInfosByServer.get(serverId) == null) {
                serviceInfosByServer.put(serverId, new Vector());
            }
        }
        deploymentManager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_SERVER_REGISTERED, serverId);
    }

    /**
     * Manager with this support class the server pointed to by the provided serverId. If a server is not already being
     * tracked for the provided serverId, the server will be added. Like-content serviceInfo objects will not be
     * re-tracked.
     * @param serverId The id associated with the server being tracked.
     * @param serviceInfo The service info object to be tracked.
     */
    public void trackServiceInfo(String serverId, NdDeploymentManagerServiceInfo serviceInfo) {
        synchronized (serviceInfosByServer) {
            Vector infoList = (Vector) serviceInfosByServer.get(serverId);
            if (infoList == null) {
                addServer(serverId);
                infoList = (Vector) serviceInfosByServer.get(serverId);
            }
            NdDeploymentManagerServiceInfo existingInfo;
            boolean found = false;
            for (Enumeration e = infoList.elements(); e.hasMoreElements();) {
                existingInfo = (NdDeploymentManagerServiceInfo) e.nextElement();
                // Services are matched by name only, so the first info registered under a name is kept
                // and later ones are dropped.
                if (serviceInfo.getServiceName().equals(existingInfo.getServiceName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                infoList.addElement(serviceInfo);
            }
        }
    }

    /**
     * Manage this support class the loader required by the service described by the given loaderInfo
     * (so that it can be removed if/when the deployment manager removes a server).
     * @param serverId The id of the server to be associated with the given loaderInfo.
     * @param loaderInfo The loaderInfo that is associated with the given server.
     */
    public void trackLoaderInfo(String serverId, NdDeploymentManagerServiceProjectLoaderInfo loaderInfo) {
        // remember monitored loaderInfos so their listeners can be notified when the server is removed
        trackMonitoredLoaderInfo(serverId, loaderInfo);

        // remote loader infos are not tracked for unexporting when .NET support is enabled
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            return;
        }

        NdDeploymentManagerServiceProjectLoaderInfoRemote r = null;
        // Only adapter-wrapped loaders whose remote object is a UnicastRemoteObject are
        // remembered, since only those can be unexported on removal.
        if (loaderInfo instanceof NdDeploymentManagerServiceProjectLoaderInfoAdapter) {
            NdDeploymentManagerServiceProjectLoaderInfoRemote ri =
                ((NdDeploymentManagerServiceProjectLoaderInfoAdapter) loaderInfo).getProjectLoaderInfoRemote();
            if (unicastRemoteObjectClass != null && 
                NdBaseObject.isAssignableFrom(unicastRemoteObjectClass, ri.getClass())) {
                r = ri;
            }
        }
        if (r == null)
            return;
        synchronized (serviceInfosByServer) {
            Vector l = (Vector) loaderRemotesByServer.get(serverId);
            if (l == null) {
                l = new Vector();
                loaderRemotesByServer.put(serverId, l);
            }
            l.addElement(r);
        }
    }

    /**
     * Find and store the rules project status for the provided NdDeploymentManagerServiceInfo. The rules project
     * status is identified by the service info's rulesSourceId.
     * @param serviceInfo
     * Find and store rules project status for this object.
     */
    public void postRulesProjectStatus (NdDeploymentManagerServiceInfo serviceInfo) {
        synchronized (statusLock) {
            String id = serviceInfo.getRulesSourceId();
            Object rulesProjectStatusObject = rulesProjectStatuses.get(id);
            // Nothing is posted for an unknown rules source id. A new post replaces any status
            // still pending for the same service info.
            if (rulesProjectStatusObject != null) {
                NdRulesProjectStatus statusToCopy = (NdRulesProjectStatus) rulesProjectStatusObject;
                NdRulesProjectStatus newStatus = new NdRulesProjectStatus(statusToCopy.getProjectId(), 
                                                                          statusToCopy.getLastModifiedDate(), true);
                pendingRulesProjectStatuses.put(serviceInfo, newStatus);
            }
        }
    }

    private void trackMonitoredLoaderInfo(String serverId, NdDeploymentManagerServiceProjectLoaderInfo loaderInfo) {
        // Loader infos without a listener are never stored, so notifyLoaderListeners can call the
        // listener without a null check.
        if (loaderInfo instanceof NdMonitoredDeploymentManagerServiceProjectLoaderInfo && 
            ((NdMonitoredDeploymentManagerServiceProjectLoaderInfo) loaderInfo).getRulesProjectLoaderListener() != null) {
            Vector l = (Vector) monitoredLoaderInfos.get(serverId);
            if (l == null) {
                l = new Vector();
                monitoredLoaderInfos.put(serverId, l);
            }
            l.addElement(loaderInfo);
        }
    }
    
    private void notifyLoaderListeners(String serverId) {
        Vector l = (Vector) monitoredLoaderInfos.get(serverId);
        if (l != null) {
            NdMonitoredDeploymentManagerServiceProjectLoaderInfo loaderInfo = null;
            for (Enumeration e = l.elements(); e.hasMoreElements();) {
                loaderInfo = (NdMonitoredDeploymentManagerServiceProjectLoaderInfo) e.nextElement();
                loaderInfo.getRulesProjectLoaderListener().onRulesProjectLoaderEvent(new NdRulesProjectLoaderEvent(this, loaderInfo));
            }
            // The list is dropped after one notification so a later removal of the same id
            // notifies nobody twice.
            monitoredLoaderInfos.remove(serverId);
        }
    }
    
    /**
     * Unregister the server with this support class that is pointed to by the provided serverId. Find all serviceInfos
     * tracked for the server and postpone server shutdown until all serviceInfos have informed us that any pending
     * resets for that serviceInfo have been completed.
     * @param serverId
     * The id of the server to be removed.
     */
    public void removeServer(String serverId) {
        // The serviceInfosByServer lock stays held while waiting, so adding servers and finding
        // services for a reset block until every pending reset for this server has finished.
        // wait() releases only resetLocks, which lets ServiceResetTask.clearPending run.
        synchronized (serviceInfosByServer) {
            Vector serviceInfos = (Vector) serviceInfosByServer.get(serverId);
            if (serviceInfos != null) {
                for (Enumeration e = serviceInfos.elements(); e.hasMoreElements();) {
                    synchronized (resetLocks) {
                        Vector resetLockList = (Vector) resetLocks.get(e.nextElement());
                        if (resetLockList != null) {
                            // Loops because notifyAll fires whenever any service's reset finishes,
                            // not just this one's.
                            while (resetLockList.size() > 0) {
                                try {
                                    resetLocks.wait();
                                }
                                catch (InterruptedException ex) {
                                    // wait finished unexpectedly - stop waiting; the interrupt
                                    // is kept, so the waits for later services end at once too
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Teardown runs only after the wait: drop the services, unexport the remote loaders,
            // then notify loader listeners.
            serviceInfosByServer.remove(serverId);
            Vector l = (Vector) loaderRemotesByServer.get(serverId);
            if (l != null) {
                for (Enumeration e = l.elements(); e.hasMoreElements();) {
                    unexportObject(e.nextElement());
                }
                loaderRemotesByServer.remove(serverId);
            }
            notifyLoaderListeners(serverId);
        }
        deploymentManager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_SERVER_UNREGISTERED, serverId);
    }

    /**
     * Get the pending rules project status for the provided serviceInfo. The pending rules project status was
     * previously posted for the provided serviceInfo using {@link #postRulesProjectStatus}.
     * @param serviceInfo
     * Obtain the pending status associated with this service info.
     * @return the pending status associated with the provided service info
     */
    public NdRulesProjectStatus getRulesProjectStatus(NdDeploymentManagerServiceInfo serviceInfo) {
        NdRulesProjectStatus resultObject = null;
        synchronized (statusLock) {
            // Single use: the status is removed on read, so a second call for the same info
            // returns null until another status is posted.
            resultObject = (NdRulesProjectStatus) pendingRulesProjectStatuses.get(serviceInfo);
            if (resultObject != null) {
                pendingRulesProjectStatuses.remove(serviceInfo);
            }
        }
        return resultObject;
    }

    /**
     * Process the provided Deployment Manager event. A RULES_SOURCES_UPDATED event will result in triggering a reset on any
     * known services that are associated with the rules projects carried by the event.
     * @param event
     * Process this Deployment Manager event.
     */
    public void onDeploymentManagerEvent(NdDeploymentManagerEvent event) {
        // RULES_SOURCES_UPDATED events carry an NdRulesProjectStatus[] as their data.
        if (event.getEventType() == NdDeploymentManagerEvent.RULES_SOURCES_UPDATED) {
            NdRulesProjectStatus[] statuses = (NdRulesProjectStatus[]) event.getEventData();
            resetServices(statuses);
        }
    }

    private Vector findServiceInfosForStatuses(NdRulesProjectStatus[] statuses) {
        Vector resultList = new Vector();
        synchronized (serviceInfosByServer) {
            Enumeration e1;
            Vector infos;
            String id1;
            NdDeploymentManagerServiceInfo sInfo;
            // A service info whose source id matches several of the given statuses is added once
            // per match, and so gets one reset task per match.
            for (int i = 0; i < statuses.length; i++) {
                e1 = serviceInfosByServer.keys();
                while (e1.hasMoreElements()) {
                    id1 = (String) e1.nextElement();
                    infos = (Vector) serviceInfosByServer.get(id1);
                    int infoCount = infos != null ? infos.size() : 0;
                    for (int j = 0; j < infoCount; 
                         j++) {
                        sInfo = (NdDeploymentManagerServiceInfo) infos.elementAt(j);
                        if (sInfo.getRulesSourceId().equals(statuses[i].getProjectId()))
                            resultList.addElement(sInfo);
                    }
                }
            }
        }
        return resultList;
    }

    protected void resetServices(NdRulesProjectStatus[] statuses) {
        // Affected services are collected before the new statuses are recorded.
        Vector serviceInfos = findServiceInfosForStatuses(statuses);
        synchronized (statusLock) {
            for (int i = 0; i < statuses.length; i++) {
                // A status without a last-modified date does not overwrite the recorded one.
                if (statuses[i].getLastModifiedDate() != null) {
                    rulesProjectStatuses.put(statuses[i].getProjectId(), statuses[i]);
                }
            }
        }

        // remove Project caching...
        if (deploymentManager.getProjectCacheManager() != null) {
            // In a DMP environment every cache manager whose store project name equals the project
            // id is cleared. This assumes each cache store is an NdDMPFileProjectCacheStore.
            if (NdDMPDeploymentUtil.isDMPEnv()) {
                for (int i = 0; i < statuses.length; i++) {
                    for (NdProjectCacheManager cacheMgr : deploymentManager.getProjectCacheManager()) {
                        if (((NdDMPFileProjectCacheStore) cacheMgr.getCacheStore()).getProjectName().equals(statuses[i]
                                .getProjectId())) {
                            cacheMgr.deleteAllProjectCache(statuses[i].getProjectId());
                        }
                    }
                }
            }
            else {
                // Outside DMP only the first cache manager is cleared.
                NdProjectCacheManager cacheMgr = deploymentManager.getProjectCacheManager()[0];
                if (cacheMgr != null) {
                    for (int i = 0; i < statuses.length; i++) {
                        cacheMgr.deleteAllProjectCache(statuses[i].getProjectId());
                    }
                }
            }
        }

        NdDeploymentManagerServiceInfo info;
        for (Enumeration e = serviceInfos.elements(); e.hasMoreElements();) {
            info = (NdDeploymentManagerServiceInfo) e.nextElement();
            // A service without a resetter cannot be reset directly, so its new status is posted
            // for it to collect through getRulesProjectStatus. A task is still scheduled, which
            // then only clears its pending mark.
            if (info.getServiceResetter() == null) {
                postRulesProjectStatus(info);
            }
            try {
                // The task marks itself pending in its constructor, before it is handed to the
                // executor, so removeServer waits for it even if it has not started.
                resetExecutor.execute(new ServiceResetTask(deploymentManager, info, resetLocks));
            } catch (InterruptedException ex) {
                NdWrappedRuntimeException wrapperException = new NdWrappedRuntimeException(ex);
                // An exception listener must already be set, as notifyException has no null check.
                // Services after this one are not scheduled.
                notifyException(wrapperException);
                throw wrapperException;
            }
        }
    }

    /**
     * One reset of one service. The count of markers in pendingByInfo for the service equals the
     * number of these tasks not yet finished.
     */
    private static class ServiceResetTask implements Runnable {
        private NdDeploymentManagerServiceInfo serviceInfo;
        private Hashtable pendingByInfo;
        private NdDeploymentManager deploymentManager;
        
        ServiceResetTask(NdDeploymentManager deploymentManager, NdDeploymentManagerServiceInfo serviceInfo,
                         Hashtable pendingByInfo) {
            this.deploymentManager = deploymentManager;
            this.serviceInfo = serviceInfo;
            this.pendingByInfo = pendingByInfo;
            markPending();
        }

        private void markPending() {
            synchronized (pendingByInfo) {
                Vector pendingByThisInfo = (Vector) pendingByInfo.get(serviceInfo);
                if (pendingByThisInfo == null) {
                    pendingByThisInfo = new Vector();
                    pendingByInfo.put(serviceInfo, pendingByThisInfo);
                }
                // The marker's value is irrelevant; only the Vector's size is read.
                pendingByThisInfo.addElement("");
            }
        }

        private void clearPending() {
            synchronized (pendingByInfo) {
                Vector pendingByThisInfo = (Vector) pendingByInfo.get(serviceInfo);
                // Removes one marker and wakes every thread waiting on the map, including
                // removeServer.
                if (pendingByThisInfo.size() > 0) {
                    pendingByThisInfo.removeElementAt(0);
                    pendingByInfo.notifyAll();
                }
            }
        }

        /**
         * Reset the service and notify the deployment manager, then clear the pending mark.
         */
        @Override
        public void run() {
            try {
                // Only NdDeploymentManagerException is caught; other runtime exceptions leave
                // run() after the finally block.
                if (serviceInfo.getServiceResetter() != null) {
                    serviceInfo.getServiceResetter().resetService(serviceInfo.getServiceName());
                    deploymentManager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_SERVICE_RESET,
                                                                   serviceInfo.getServiceName());
                }
            }
            catch (NdDeploymentManagerException ex) {
                // We're running a background task, so just report & move on
                if (NdSystemProperties.isDebugModeEnabled()) {
                    NdWrappedExceptionSupport.printStackTrace(ex);
                }
            }
            finally {
                // Cleared in finally so a failed reset cannot leave removeServer waiting forever.
                clearPending();
                serviceInfo = null;
            }
        }
    }

    /**
     * Get all the service infos associated with a server.
     * @param serverId The id of the server to be queried for service.
	 * @return a array all NdDeploymentManagerServiceInfo associated with the given server.
     */
    public NdDeploymentManagerServiceInfo[] getServiceInfos(String serverId) {
        NdDeploymentManagerServiceInfo[] serviceInfos = null;
        synchronized (serviceInfosByServer) {
            Vector serviceInfoList = (Vector) serviceInfosByServer.get(serverId);
            // Returns null for an unknown server and an empty array for a known server with no
            // services.
            if (serviceInfoList != null) {
                serviceInfos = new NdDeploymentManagerServiceInfo[serviceInfoList.size()];
                int count = 0;
                for (Enumeration e = serviceInfoList.elements(); e.hasMoreElements();) {
                    serviceInfos[count++] = (NdDeploymentManagerServiceInfo) e.nextElement();
                }
            }
        }
        return serviceInfos;
    }

    /**
     * Get all the servers that were registered with this support class via calls to addServer().
	 * @return a array string that represents all the registed servers
     */
    public String[] getRegisteredServerIds() {
        String[] ids = null;
        synchronized (serviceInfosByServer) {
            if (serviceInfosByServer != null) {
                // The array is a snapshot taken under the lock; later additions or removals do not
                // change it.
                ids = new String[serviceInfosByServer.size()];
                int count = 0;
                for (Enumeration e = serviceInfosByServer.keys(); e.hasMoreElements();) {
                    ids[count++] = (String) e.nextElement();
                }
            }
        }
        return ids;
    }

    /**
     * Set the exception listener to react new exception
     * @param exceptionListener the exception listener to react new exception
     */
    public void setExceptionListener(NdExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * notify the exception transfered by the parameter of the functin to <code>exceptionListener</code>
     * @param ex notify the exception transfered by the parameter of the functin to
     * <code>exceptionListener</code> 
     */
    protected void notifyException(Exception ex) {
        NdExceptionEvent event = new NdExceptionEvent(Thread.currentThread(), ex);
        exceptionListener.onException(event);
    }

    /**the exception listener to react new exception*/
    private NdExceptionListener exceptionListener;

    private Object statusLock = new Object();
}
