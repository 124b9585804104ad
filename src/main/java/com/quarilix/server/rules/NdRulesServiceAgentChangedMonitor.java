/*
 * Watches a set of files on a background daemon thread and resets one service whenever any of
 * their modification times changes. The constructor records each file's current timestamp as the
 * baseline. The thread then waits on its request channel for up to one heartbeat at a time, and
 * when that wait hands back no request it compares the files against the baseline. A change leads
 * to a reset through the server's managed service manager. The stored timestamps are updated as
 * each change is seen, so a given edit triggers only one reset.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdManagedServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdRuntimeExceptionHandler;

import java.io.File;
import java.util.Hashtable;

/**
 * A class that wakes up occasionally to perform service agent monitoring. If
 * the monitor notices a change to any of the watched files, the service is reset.
 */
public class NdRulesServiceAgentChangedMonitor extends NdAsyncRequestHandlerThread {
    private NdService service;
    private NdServer server;
    private String[] watchedFiles;
    private Hashtable fileTimestamps;

    /**
     * Looks first at the service's handler and falls back to the server's only when the service
     * has none; a null result leaves the thread's handler unset.
     */
    private static NdRuntimeExceptionHandler findExceptionHandler(NdService service, NdServer server) {
        NdRuntimeExceptionHandler result = null;
        if (service instanceof NdLocalService) {
            result = ((NdLocalService) service).getRuntimeExceptionHandler();
        }
        if ((result == null) && (server instanceof NdLocalServer)) {
            result = ((NdLocalServer) server).getRuntimeExceptionHandler();
        }
        return result;
    }

    /**
     * Local services put the monitor in their own service-monitor thread group; any other service
     * leaves it in the creating thread's group.
     */
    private static ThreadGroup findThreadGroup(NdService service) {
        if (service instanceof NdLocalService) {
            return ((NdLocalService) service).getServiceThreadGroup().getServiceMonitorThreadGroup();
        } else {
            return Thread.currentThread().getThreadGroup();
        }
    }

    private static String threadNameFor(NdService service) {
        String name = null;
        if (service instanceof NdLocalService) {
            name = ((NdLocalService) service).getServiceId().getIdentifierString();
        } else {
            name = NdStrings.getString("UnknownService");
        }
        return NdStrings.formatOne("ServiceAgentChangedMonitorThreadName", name);
    }

    public NdRulesServiceAgentChangedMonitor(NdServer server, String serviceName, String watchedFileName,
                                             String heartBeat) {
        // The heartbeat arrives as text and Long.parseLong throws NumberFormatException if it is
        // not numeric; the single file name becomes a one-element array.
        this(server, server.getService(serviceName), new String[]{watchedFileName}, Long.parseLong(heartBeat));
    }

    public NdRulesServiceAgentChangedMonitor(NdServer server, NdService service, String[] watchedFileNames,
                                             long heartBeat) {
        super(findThreadGroup(service), threadNameFor(service));
        // As a daemon thread, the monitor does not keep the JVM running on its own.
        setDaemon(true);
        NdRuntimeExceptionHandler handler = findExceptionHandler(service, server);
        if (handler != null) {
            setRuntimeExceptionHandler(handler);
        }
        this.server = server;
        this.service = service;
        watchedFiles = new String[watchedFileNames.length];
        // The names are copied so later edits to the caller's array do not change what is watched.
        System.arraycopy(watchedFileNames, 0, watchedFiles, 0, watchedFileNames.length);
        // A heartbeat of zero or less is rejected; the exception names the service id and the bad
        // value.
        if (heartBeat <= 0L) {
            throw new NdServiceRuntimeException(
                    service.getServiceId(),
                    NdStrings.formatTwo("IncorrectHeartBeatSpecs", service.getServiceId(), new Long(heartBeat)));
        } else {
            this.heartBeat = heartBeat;
        }
        fileTimestamps = new Hashtable();
        // File.lastModified returns 0 for a missing file, so a file that is created or deleted
        // later also counts as a change.
        for (int i = 0; i < watchedFiles.length; i++) {
            File file = new File(watchedFiles[i]);
            long timestamp = file.lastModified();
            fileTimestamps.put(watchedFiles[i], new Long(timestamp));
        }
    }

    public long getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(long heartBeat) {
        this.heartBeat = heartBeat;
    }

    /**
     * Any stored timestamp that differs is replaced before returning true, so the next call
     * reports only newer edits; a duplicated file name shares one map entry, and its second pass
     * in the loop sees the already updated value.
     */
    protected synchronized boolean hasChanged() {
        boolean changed = false;
        for (int i = 0; i < watchedFiles.length; i++) {
            File file = new File(watchedFiles[i]);
            long timestamp = file.lastModified();
            if (timestamp != ((Long) fileTimestamps.get(watchedFiles[i])).longValue()) {
                fileTimestamps.put(watchedFiles[i], new Long(timestamp));
                changed = true;
            }
        }
        return changed;
    }

    protected Object getRequest() throws InterruptedException {
        return getRequestsChannel().poll(heartBeat);
    }

    public void processRequest(Object request) {
        // The file check runs only for a null request; hasChanged is not called at all when a real
        // request arrives.
        if ((request == null) && hasChanged()) {
            try {
                ((NdManagedServiceManager) server.getServiceManager()).resetService(service);
            } catch (NdServerException exc) {
                throw new NdServerRuntimeException(exc);
            }
        }
    }

    private long heartBeat = Long.MAX_VALUE;
    private long lastHeartBeat;
}
