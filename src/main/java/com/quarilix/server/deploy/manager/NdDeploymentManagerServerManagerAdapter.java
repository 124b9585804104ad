/*
 * Acts as a local client for a remote deployment manager server manager that is looked up by name
 * through a naming context built at construction. Each remote call is wrapped in a small action
 * object and run through the exception converter, so any failure arrives as an
 * NdDeploymentManagerException. The adapter remembers every server URL it has added so that
 * reAddServers can reconnect and replay them after the link drops. A heartbeat thread, started by
 * a SERVER_INITIALIZED management event, pings the remote while connected and tries to reconnect
 * while not. On a failed ping it clears the connection and pushes null to every registered
 * consumer; after reconnecting it pushes fresh loader info to one consumer. remoteManager stays
 * null until connect(), which reAddServers also calls, so the retry paths can set up the
 * connection on their own.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.NdArgInvocation;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdExceptionConverter;
import com.quarilix.objects.dotnet.NdInvocation;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.server.base.NdServerManagementEvent;
import com.quarilix.server.base.NdServerManagementListener;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.system.NdConnectableAdapter;
import com.quarilix.util.NdIOUtil;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDeploymentManagerServerManagerAdapter
        implements NdDeploymentManagerServerManager, NdConnectableAdapter, NdServerManagementListener {

    /**
     * Fallback heartbeat interval in milliseconds, used when the factory's value does not parse as
     * a long.
     */
    public static final long DEFAULT_HEART_BEAT = 5000;

    private NdNamingContext namingContext;
    private NdDeploymentManagerServerManagerRemote remoteManager;
    private String serverManagerName;
    /**
     * Server URLs that were added remotely with success, with no duplicates. Guarded by this
     * object's monitor and replayed in order by reAddServers.
     */
    private Vector servers;
    /**
     * Distinct service infos for which loader info was obtained. Writers lock on the vector
     * itself.
     */
    private Vector accessedServiceInfos;
    private NdExceptionConverter exceptionConverter;
    /**
     * Set only after a successful lookup in connect(). It is cleared by disconnect,
     * setDisconnected and a failed heartbeat ping, and the heartbeat loop branches on it.
     */
    private boolean connected;
    /**
     * Maps each registered consumer to the service info whose loader info it receives from the
     * heartbeat thread.
     */
    private Hashtable consumerInfos;
    /**
     * Maps a service info to the URL last passed with it to obtainServiceProjectLoaderInfo. A
     * later call with the same info overwrites the URL.
     */
    private Hashtable consumerServiceNames;
    private HeartBeatThread heartBeat;
    /**
     * Milliseconds the heartbeat sleeps between iterations. removeServer sets it to -1, after
     * which onServerManagementEvent ignores every event, so no new heartbeat can start.
     */
    private long heartBeatInterval;

    /**
     * Splits connectURL into protocol, host and port for the naming context. A null URL leaves all
     * three null, and no encryption cipher factory is passed.
     */
    public NdDeploymentManagerServerManagerAdapter(NdDeploymentManagerServerManagerFactory managerFactory,
                                                   String connectURL, String initCtxFactoryClass, String principal,
                                                   String credentials) {
        this.serverManagerName = managerFactory.getServerManagerName();
        this.servers = new Vector();
        this.accessedServiceInfos = new Vector();
        this.consumerInfos = new Hashtable();
        this.consumerServiceNames = new Hashtable();
        this.heartBeatInterval = parseHeartBeat(managerFactory);
        String protocol = null;
        String host = null;
        String port = null;
        if (connectURL != null) {
            try {
                NdIOUtil.NdParsedURL brokerURL = NdIOUtil.parseURL(connectURL);
                protocol = brokerURL.getProtocol();
                host = brokerURL.getHostName();
                port = Integer.toString(brokerURL.getPort());
            } catch (MalformedURLException exception) {
                // A malformed URL surfaces as an unchecked exception whose message names the URL.
                throw new NdDeploymentManagerRuntimeException(NdStrings.formatWithOneArg("ErrorParsingTheURL", connectURL),
                        exception);
            }
        }
        // Naming errors become unchecked, so a constructed adapter always holds a naming context.
        try {
            this.namingContext = NdGenericDeploymentManagerServerManager.generateNamingContext(protocol, host, port,
                    initCtxFactoryClass, principal, credentials, null, getAddtionalNamingContextArgs());
        } catch (NdNamingException exception) {
            throw new NdDeploymentManagerRuntimeException(NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"),
                    exception);
        }
    }

    public NdDeploymentManagerServerManagerAdapter(NdDeploymentManagerServerManagerFactory managerFactory,
                                                   String connectURL, String initCtxFactoryClass) {
        this(managerFactory, connectURL, initCtxFactoryClass, null, null);
    }

    public NdDeploymentManagerServerManagerAdapter(NdDeploymentManagerServerManagerFactory managerFactory,
                                                   String connectURL) {
        this(managerFactory, connectURL, null, null, null);
    }

    /**
     * Takes every connection setting, including the encryption cipher factory, from the factory
     * instead of a URL.
     */
    public NdDeploymentManagerServerManagerAdapter(NdDeploymentManagerServerManagerFactory managerFactory) {
        this.serverManagerName = managerFactory.getServerManagerName();
        this.servers = new Vector();
        this.accessedServiceInfos = new Vector();
        this.consumerInfos = new Hashtable();
        this.consumerServiceNames = new Hashtable();
        this.heartBeatInterval = parseHeartBeat(managerFactory);
        try {
            this.namingContext = NdGenericDeploymentManagerServerManager.generateNamingContext(
                    managerFactory.getConnectionProtocol(), managerFactory.getConnectionHost(),
                    managerFactory.getConnectionPort(), managerFactory.getInitContextFactory(),
                    managerFactory.getSecurityPrincipal(), managerFactory.getSecurityCredentials(),
                    managerFactory.getEncryptionCipherFactory(), getAddtionalNamingContextArgs());
        } catch (NdNamingException exception) {
            throw new NdDeploymentManagerRuntimeException(NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"),
                    exception);
        }
    }

    /**
     * When set, debug traces are printed to standard output with no line break added.
     */
    boolean debugEnabled = false;
    void logDebug(String s) {
        if (debugEnabled) {
            System.out.print(s);
        }
    }

    /**
     * A null or non-numeric value gives 5000, and "2000" gives 2000. Zero or negative values are
     * accepted, and they make onServerManagementEvent ignore every event.
     */
    private long parseHeartBeat(NdDeploymentManagerServerManagerFactory managerFactory) {
        long heartBeat = DEFAULT_HEART_BEAT;
        try {
            heartBeat = Long.parseLong(managerFactory.getHeartBeat());
        } catch (java.lang.NumberFormatException exception) {
        }
        return heartBeat;
    }

    /**
     * Fetched from the library on first use and cached.
     */
    private NdExceptionConverter getExceptionConverter() {
        if (exceptionConverter == null) {
            exceptionConverter = NdDotNETLib.getExceptionConverter();
        }
        return exceptionConverter;
    }

    /**
     * Both catch branches wrap the cause with the same message, so the caller cannot tell a
     * RemoteException apart from any other failure.
     */
    private Object invokeRemoteWithArgs(NdArgInvocation action, Object remote, Object args,
                                        String errorString) throws NdDeploymentManagerException {
        try {
            return getExceptionConverter().invokeWithArg(action, remote, args);
        } catch (RemoteException exception) {
            throw new NdDeploymentManagerException(errorString, exception);
        } catch (Exception exception) {
            throw new NdDeploymentManagerException(errorString, exception);
        }
    }

    private Object invokeRemote(NdInvocation action, Object remote,
                                String errorString) throws NdDeploymentManagerException {
        try {
            return getExceptionConverter().invoke(action, remote);
        } catch (RemoteException exception) {
            throw new NdDeploymentManagerException(errorString, exception);
        } catch (Exception exception) {
            throw new NdDeploymentManagerException(errorString, exception);
        }
    }

    /**
     * The safe* helpers only choose an action and a localized error message. The conversion of
     * failures happens in invokeRemote and invokeRemoteWithArgs.
     */
    protected void safeAddRemoteServer(String url) throws NdDeploymentManagerException {
        invokeRemoteWithArgs(new AddRemoteServerAction(),
                this.remoteManager, url, NdStrings.getString("ErrorAddingServer"));
    }

    protected void safeRemoveRemoteServer(String url) throws NdDeploymentManagerException {
        invokeRemoteWithArgs(new RemoveRemoteServerAction(),
                this.remoteManager, url, NdStrings.getString("FailureRemovingServer"));
    }

    protected String safeGetRemoteServerManagerName() throws NdDeploymentManagerException {
        return (String) invokeRemote(new GetRemoteServerManagerNameAction(),
                this.remoteManager,
                NdStrings.getString("GetManagerNameError"));
    }

    /**
     * Packs url and serviceInfo into a two-element array that ObtainLoaderInfoAction unpacks by
     * position.
     */
    protected NdDeploymentManagerServiceProjectLoaderInfo safeObtainRemoteServiceProjectLoaderInfo(String url,
                                                                                                   NdDeploymentManagerServiceInfo serviceInfo) throws NdDeploymentManagerException {
        return (NdDeploymentManagerServiceProjectLoaderInfo) invokeRemoteWithArgs(new ObtainLoaderInfoAction(),
                this.remoteManager, new Object[] {url, serviceInfo},
                NdStrings.getString("ErrorObtainingLoaderInfo"));
    }

    /**
     * Hook for subclasses to add naming context arguments. It is called from the constructors, so
     * an override runs before the subclass's own fields are initialized.
     */
    protected Object[] getAddtionalNamingContextArgs() {
        return null;
    }

    public void connect() throws NdDeploymentManagerRuntimeException {
        synchronized(this) {
            // The lookup, the cast and setting the flag happen under this object's lock. A failed
            // lookup leaves connected unchanged.
            try {
                remoteManager = (NdDeploymentManagerServerManagerRemote)
                        this.namingContext.lookup(this.serverManagerName);
                connected = true;
            } catch (NdNamingException exception) {
                throw new NdDeploymentManagerRuntimeException(NdStrings.getString("ErrorConnectingRemoteServerManager"),
                        exception);
            }
        }
    }

    /**
     * Drops the remote reference as well as the flag. setDisconnected keeps the reference.
     */
    public void disconnect() {
        remoteManager = null;
        connected = false;
    }

    public void setDisconnected() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns true only if the connect and every re-add succeed. Any exception, checked or not, is
     * swallowed and reported as false.
     */
    public boolean reconnect() {
        boolean result = false;
        try {
            reAddServers();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    private void reAddServers() throws NdDeploymentManagerException {
        connect();
        String[] serversCopy;
        // The URLs are copied under the lock so that the remote calls run without it. The replay
        // stops at the first server that fails.
        synchronized(this) {
            serversCopy = new String[servers.size()];
            servers.copyInto(serversCopy);
        }
        for (int i = 0; i < serversCopy.length; i++) {
            safeAddRemoteServer(serversCopy[i]);
        }
    }

    /**
     * Returns a snapshot array, so later changes are not seen by the caller.
     */
    public NdDeploymentManagerServiceInfo[] getAccessedServiceInfo() {
        NdDeploymentManagerServiceInfo[] tempServiceInfo = new NdDeploymentManagerServiceInfo
                [accessedServiceInfos.size()];
        accessedServiceInfos.copyInto(tempServiceInfo);
        return tempServiceInfo;
    }

    /**
     * On the first failure it reconnects, replays all known servers, then tries this URL once
     * more. A second failure propagates. The URL is not yet in servers here, so the replay does
     * not include it.
     */
    private void addServerWithRetry(String url) throws NdDeploymentManagerException {
        try {
            safeAddRemoteServer(url);
        } catch (NdDeploymentManagerException firstException) {
            // One retry
            reAddServers();
            safeAddRemoteServer(url);
        }
    }

    /**
     * The URL is recorded only after the remote add succeeded. Adding it again leaves the list
     * unchanged.
     */
    public void addServer(String url) throws NdDeploymentManagerException {
        addServerWithRetry(url);
        synchronized(this) {
            if (!servers.contains(url)) {
                servers.addElement(url);
            }
        }
    }

    /**
     * Returns null without a remote call when not connected. A remote failure disconnects, which
     * clears remoteManager, and rethrows. On success the info and URL are stored for the heartbeat
     * to reuse.
     */
    public NdDeploymentManagerServiceProjectLoaderInfo obtainServiceProjectLoaderInfo(String url,
                                                                                      NdDeploymentManagerServiceInfo serviceInfo) throws NdDeploymentManagerException {
        NdDeploymentManagerServiceProjectLoaderInfo retInfo = null;
        if (connected) {
            try {
                retInfo = safeObtainRemoteServiceProjectLoaderInfo(url, serviceInfo);
            } catch (NdDeploymentManagerException exception) {
                disconnect();
                throw exception;
            }
            synchronized(accessedServiceInfos) {
                if (!accessedServiceInfos.contains(serviceInfo)) {
                    accessedServiceInfos.addElement(serviceInfo);
                }
            }
            consumerServiceNames.put(serviceInfo, url);
        }
        return retInfo;
    }

    /**
     * Only registers the pairing. The consumer receives loader info later from the heartbeat
     * thread.
     */
    public void addDeploymentManagerServiceProjectLoaderInfoConsumer(NdDeploymentManagerServiceProjectLoaderInfoConsumer
                                                                             consumer, NdDeploymentManagerServiceInfo serviceInfo) {
        consumerInfos.put(consumer, serviceInfo);
    }

    /**
     * Stops the heartbeat for good, then waits 5 seconds while holding this object's lock,
     * reconnects and removes the server remotely. The URL is dropped locally first, whether or not
     * the remote removal works.
     */
    public void removeServer(String url) throws NdDeploymentManagerException {
        synchronized(this) {
            servers.removeElement(url);
            try {
                heartBeatInterval = -1;
                if (heartBeat != null) {
                    heartBeat.requestStop();
                }
                Thread.sleep(5000);
                connect();
                safeRemoveRemoteServer(url);
            } catch (Exception exception) {
                // Failures are not rethrown, so the caller sees success. The message is printed
                // only outside a DMP environment.
                if (!NdDMPDeploymentUtil.isDMPEnv()) {
                    System.out.println(NdStrings.getString("FailureRemovingServer"));
                }
            }
        }
    }

    /**
     * Deployment manager events are accepted and ignored.
     */
    public void onDeploymentManagerEvent(NdDeploymentManagerEvent event) throws NdDeploymentManagerRuntimeException { }

    public void onServerManagementEvent(NdServerManagementEvent management) {
        logDebug("Received: " + management.getMessage() + "\n");
        // A non-positive interval, whether from configuration or from removeServer, disables all
        // heartbeat handling.
        if (heartBeatInterval <= 0) return;
        // SERVER_INITIALIZED starts a fresh heartbeat thread; any type other than
        // SERVER_INITIALIZED or SERVER_SHUTDOWN_REQUESTED stops the current one, and
        // SERVER_SHUTDOWN_REQUESTED leaves it running.
        if (management.getType() == NdServerManagementEvent.SERVER_INITIALIZED) {
            // The previous thread is only asked to stop. It exits after it finishes its current
            // iteration and sleep.
            if (heartBeat != null) {
                heartBeat.requestStop();
            }
            heartBeat = new HeartBeatThread();
            heartBeat.start();
        } else if (heartBeat != null && management.getType() != NdServerManagementEvent.SERVER_SHUTDOWN_REQUESTED) {
            heartBeat.requestStop();
        }
    }

    /**
     * Same retry pattern as addServerWithRetry, but failures become unchecked. If reconnecting
     * fails, the first failure is reported; if the second attempt fails, that failure is reported.
     */
    public String getServerManagerName() throws NdDeploymentManagerRuntimeException {
        String name = null;
        try {
            name = safeGetRemoteServerManagerName();
        } catch (NdDeploymentManagerException firstException) {
            // One retry
            try {
                reAddServers();
            } catch (NdDeploymentManagerException secondException) {
                throw new NdDeploymentManagerRuntimeException(firstException);
            }
            try {
                name = safeGetRemoteServerManagerName();
            } catch (NdDeploymentManagerException secondException) {
                throw new NdDeploymentManagerRuntimeException(secondException);
            }
        }
        return name;
    }

    /**
     * Loops until requestStop, doing one ping or reconnect attempt per interval. It reads and
     * writes the outer adapter's connection state without taking its lock.
     */
    class HeartBeatThread extends Thread {
        /**
         * Read and written only through the synchronized accessors below, so the stop request is
         * seen across threads.
         */
        boolean stopRequested = false;

        synchronized void requestStop() {
            stopRequested = true;
        }

        synchronized boolean isStopRequested() {
            return stopRequested;
        }

        public void run() {
            // A single action is reused for every ping. Its result is discarded.
            PingAction pingAction = new PingAction();
            logDebug("heartBeat="+heartBeatInterval+"\n");
            while(!isStopRequested()) {
                if (connected) {
                    try {
                        invokeRemote(pingAction, remoteManager, "");
                        logDebug(".");
                    } catch (NdDeploymentManagerException exception) {
                        // A failed ping drops the connection and pushes null to every registered
                        // consumer, so each one stops using loader info from the lost server.
                        remoteManager = null;
                        connected = false;
                        Enumeration keys = consumerInfos.keys();
                        while (keys.hasMoreElements()) {
                            NdDeploymentManagerServiceProjectLoaderInfoConsumer consumer =
                                    (NdDeploymentManagerServiceProjectLoaderInfoConsumer)keys.nextElement();
                            consumer.setNewDeploymentManagerServiceProjectLoaderInfo(null);
                        }
                    }

                }  else {
                    logDebug("-");
                    try {
                        // connect() inside reAddServers sets connected to true before the servers
                        // are replayed. Only the first consumer in the Hashtable's enumeration
                        // order is refreshed. Its URL is null if no loader info was ever obtained
                        // for its service info.
                        reAddServers();
                        Enumeration consumerKeys = consumerInfos.keys();
                        if (consumerKeys.hasMoreElements()) {
                            NdDeploymentManagerServiceProjectLoaderInfoConsumer consumer =
                                    (NdDeploymentManagerServiceProjectLoaderInfoConsumer)consumerKeys.nextElement();
                            NdDeploymentManagerServiceInfo serviceInfo =
                                    (NdDeploymentManagerServiceInfo)consumerInfos.get(consumer);
                            String url = (String)consumerServiceNames.get(serviceInfo);
                            consumer.setNewDeploymentManagerServiceProjectLoaderInfo
                                    (obtainServiceProjectLoaderInfo(url, serviceInfo));
                        }
                    } catch (NdDeploymentManagerException exception) {
                        // Undoes the flag that connect() set, so the next iteration tries again.
                        // An unchecked failure from connect is ignored and simply retried on the
                        // next tick.
                        connected = false;
                    } catch (NdDeploymentManagerRuntimeException exception) {
                    }
                }
                try {
                    // An interruption only cuts the sleep short; the loop then checks the stop
                    // flag again.
                    sleep(heartBeatInterval);
                } catch (InterruptedException exception) {}
            }
        }
    }

    /**
     * Pings the current remote once, reporting failure with a fixed message.
     */
    protected void safeRemotePing() throws NdDeploymentManagerException {
        invokeRemote(new PingAction(), remoteManager, "Can't ping");
    }

    /**
     * Returns "pong" when ping() completes and wraps a RemoteException. The heartbeat's wrapper
     * then rethrows it with an empty message.
     */
    class PingAction implements NdInvocation {

        public Object invoke(Object remote) throws Exception {
                try {
                    ((NdDeploymentManagerServerManagerRemote) remote).ping();
                } catch (RemoteException exception) {
                    throw new NdDeploymentManagerException(exception);
                }
            return "pong";
        }
    }

    /**
     * Casts the remote to the manager interface and adds the given URL, wrapping a
     * RemoteException.
     */
    class AddRemoteServerAction implements NdArgInvocation {

        public Object invoke(Object remote, Object url) throws Exception {
            try {
                ((NdDeploymentManagerServerManagerRemote) remote).addRemoteServer((String) url);
            } catch (RemoteException exception) {
                throw new NdDeploymentManagerException(exception);
            }
            return null;
        }

    }

    /**
     * Mirrors AddRemoteServerAction, calling removeRemoteServer instead.
     */
    class RemoveRemoteServerAction implements NdArgInvocation {

        public Object invoke(Object remote, Object url) throws Exception {
            try {
                ((NdDeploymentManagerServerManagerRemote) remote).removeRemoteServer((String) url);
            } catch (RemoteException exception) {
                throw new NdDeploymentManagerException(exception);
            }
            return null;
        }

    }

    /**
     * Returns the remote's own name, wrapping a RemoteException.
     */
    class GetRemoteServerManagerNameAction implements NdInvocation {

        public Object invoke(Object remote) throws Exception {
            try {
                return ((NdDeploymentManagerServerManagerRemote) remote).getRemoteServerManagerName();
            } catch (RemoteException exception) {
                throw new NdDeploymentManagerException(exception);
            }
        }

    }

    class ObtainLoaderInfoAction implements NdArgInvocation {

        public Object invoke(Object remote, Object arguments) throws Exception {
            NdDeploymentManagerServiceProjectLoaderInfo serviceInfo = null;
            try {
                // Anything other than a two-element array returns null without a remote call. For
                // example, {url, info} is passed through as is, while an element of the wrong type
                // is sent as null.
                if (arguments.getClass().isArray() && Array.getLength(arguments) == 2) {
                    String deployedURL = null;
                    NdDeploymentManagerServiceInfo urlInfo = null;
                    Object argument = Array.get(arguments, 0);
                    if (argument instanceof String) {
                        deployedURL = (String) argument;
                    }
                    argument = Array.get(arguments, 1);
                    if (argument instanceof NdDeploymentManagerServiceInfo) {
                        urlInfo = (NdDeploymentManagerServiceInfo) argument;
                    }
                    serviceInfo = ((NdDeploymentManagerServerManagerRemote) remote)
                            .obtainRemoteServiceProjectLoaderInfo(deployedURL, urlInfo);
                }
            } catch (RemoteException exception) {
                throw new NdDeploymentManagerException(exception);
            }
            return serviceInfo;
        }

    }

}
