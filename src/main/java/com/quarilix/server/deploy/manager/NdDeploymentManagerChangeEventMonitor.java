/*
 * Lets a remote client notify the local deployment manager of updated rules sources and ask it to
 * shut down. Construction resolves the connection settings either from a given URL or from the
 * manager's single server manager factory, builds the naming context and remote object factory,
 * and gathers the rules source IDs of every configured loader. `export` must run before `ping` or
 * `unexport`, because the remote object is only created there. Update notifications reach the
 * manager at once on the caller's thread, while shutdown requests are queued and carried out later
 * by `processRequest` on this handler thread.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdNativeRemoteObject;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManagerSupport;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoader;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdExportableAdapter;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Default deployment manager remote event monitor.  Receives remote
 * notifications about updated rules sources and shutdown requests and
 * forwards them to the monitored deployment manager.
 *
 * @see com.quarilix.server.deploy.manager.NdDeploymentManagerEvent
 * @see com.quarilix.server.deploy.manager.NdDeploymentManager
 */
public class NdDeploymentManagerChangeEventMonitor
       extends NdAsyncRequestHandlerThread
       implements NdExportableAdapter, NdDeploymentManagerRemote
{
    /**
     * The monitored manager. It receives update events directly, and it is also the lock that both
     * `shutdown` and `processRequest` take after locking this monitor, so the two always acquire
     * locks in the same order.
     */
    private NdDeploymentManager deploymentManager;
    /**
     * Filled once during initialization, in config order: plain loaders first, then serialized
     * loaders, then innovator loaders.
     */
    private Vector ruleSourceIds;
    private String connectionUrl;
    private String remoteName;
    private String initContextFactory;

    /**
     * These hold either the parts of the parsed connection URL or the values from the config's
     * server manager factory; the port is kept as a string in both cases.
     */
    private String connectionProtocol;
    private String connectionHost;
    private String connectionPort;

    private NdNamingContext namingContext;
    private NdNativeRemoteObjectFactory nativeRemoteObjectFactory;
    /**
     * Stays null until `export` runs; `ping` and `unexport` use it.
     */
    private NdNativeRemoteObject remoteObject;

    /**
     * Extra arguments for naming context creation, shared by all instances. They stay null when
     * .NET support is enabled or when the reflective lookup fails in any way.
     */
    private static Object[] namingContextArgs;
    static
    {
        if (!NdDotNETLib.isDotNETSupportEnabled())
        {
            try
            {
                // The class is loaded by name at runtime, so if it is absent the catch below
                // simply leaves the arguments null.
                Class objClass = Class.forName("com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServerManager");
                Method method = objClass.getMethod("getDefaultNamingContextArgs");
                if ( method != null && Modifier.isStatic(method.getModifiers()) )
                {
                    // Only a static method is invoked, so the target is null; a null argument
                    // array is accepted for a method that takes no parameters.
                    namingContextArgs = (Object [])method.invoke(null, null);
                }
            }
            catch (Exception e)
            {
                namingContextArgs = null;
            }
        }
    }

    /**
     * Each shorter constructor passes null for the next missing argument until the seven-argument
     * form does the work.
     */
    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager ) throws RemoteException
    {
        this(deploymentManager, null);
    }

    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager, String connectionUrl ) throws RemoteException
    {
        this(deploymentManager, connectionUrl, null);
    }

    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager, String connectionUrl, String initContextFactory ) throws RemoteException
    {
        this(deploymentManager, connectionUrl, initContextFactory, null);
    }

    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager, String connectionUrl, String initContextFactory, String remoteName ) throws RemoteException
    {
        this(deploymentManager, connectionUrl, initContextFactory, remoteName, null, null);
    }

    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager, String connectionUrl, String initContextFactory, String remoteName, String userName, String password ) throws RemoteException
    {
        this(deploymentManager, connectionUrl, initContextFactory, remoteName, userName, password, null);
    }

    public NdDeploymentManagerChangeEventMonitor( NdDeploymentManager deploymentManager, String connectionUrl, String initContextFactory, String remoteName, String userName, String password, NdEncryptionCipherFactory decryptionEngine ) throws RemoteException
    {
        // Every instance gets the same thread name from the resource string, with no counter
        // added.
        super( Thread.currentThread().getThreadGroup(), NdStrings.getString("DeploymentManagerRemoteThread")
      );
        initialize(deploymentManager, connectionUrl, initContextFactory, remoteName, userName, password, decryptionEngine);
    }

    private void initialize( NdDeploymentManager deploymentManager, String connectionUrl, String initContextFactory, String remoteName, String userName, String password, NdEncryptionCipherFactory decryptionEngine ) throws RemoteException
    {
        this.deploymentManager = deploymentManager;
        this.connectionUrl = connectionUrl;
        this.initContextFactory = initContextFactory;
        // When no remote name is given, a fixed default is used, so several monitors in one naming
        // context would share that binding.
        this.remoteName = remoteName == null
                ? "com_quarilix_server_deploy_manager_NdDeploymentManagerRemote"
                : remoteName;

        // The config comes from the deployment manager
        NdDeploymentManagerConfig config = this.deploymentManager.getConfig();

        // Set up the connection context properties from either the
        // given URL or the config
        if (connectionUrl != null)
        {
            try
            {
                // The integer port is turned into a string to match the form the config factory
                // supplies.
                NdIOUtil.NdParsedURL url = NdIOUtil.parseURL(connectionUrl);
                this.connectionProtocol = url.getProtocol();
                this.connectionHost = url.getHostName();
                this.connectionPort = Integer.toString(url.getPort());
            }
            catch (MalformedURLException e)
            {
                // A malformed URL becomes a RemoteException that carries the URL text and the
                // original cause.
                throw new RemoteException(NdStrings.formatWithOneArg("ErrorParsingTheURL", connectionUrl ), e);
            }
        }
        else // use the deployment manager configuration
        {
            NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory = config.getDeploymentManagerServerManagerFactory();
            // Without a URL, the config must supply the server manager factory. A null or empty
            // array, or one with more than one entry, is rejected as ambiguous.
            if (deploymentManagerServerManagerFactory == null || deploymentManagerServerManagerFactory.length != 1)
            {
                throw new IllegalArgumentException(NdStrings.getString("AmbiguousServerManagerFactoryDefinition"));
            }

            NdDeploymentManagerServerManagerFactory f = deploymentManagerServerManagerFactory[0];

            this.connectionProtocol = f.getConnectionProtocol();
            this.connectionHost = f.getConnectionHost();
            this.connectionPort = f.getConnectionPort();
            // On this branch the config's context factory replaces any `initContextFactory` given
            // to the constructor; a caller-supplied one only applies when a URL is given.
            this.initContextFactory = f.getInitContextFactory();
        }
        // This runs only after protocol, host and port are set by one of the two branches above.
        setUpConnection(userName, password, decryptionEngine);


        // Determine the rules source ids of rules sources that
        // are managed by this deployment manager
        ruleSourceIds = new Vector();
        // Each factory builds a loader only so that its ID can be read. Only the innovator array
        // is checked for null entries; a null entry in the other two arrays throws a
        // NullPointerException.
        NdRulesProjectLoaderFactory[] rulesProjectLoaderFactory = config.getRulesProjectLoaderFactory();
        NdSerializedRulesProjectLoaderFactory[] serializedRulesProjectLoaderFactory = config.getSerializedRulesProjectLoaderFactory();
        NdRulesProjectInnovatorLoaderFactory[] rulesProjectInnovatorLoaderFactory = config.getRulesProjectInnovatorLoaderFactory();
        if (rulesProjectLoaderFactory != null)
        {
            for (int i=0; i<rulesProjectLoaderFactory.length; i++)
            {
                NdRulesProjectLoader rulesProjectLoader = rulesProjectLoaderFactory[i].newRulesProjectLoader(config);
                ruleSourceIds.addElement(rulesProjectLoader.getId());
            }
        }
        if (serializedRulesProjectLoaderFactory != null)
        {
            for (int i=0; i<serializedRulesProjectLoaderFactory.length; i++)
            {
                NdSerializedRulesProjectLoader rulesProjectLoader =
                    serializedRulesProjectLoaderFactory[i].newSerializedRulesProjectLoader(config);
                ruleSourceIds.addElement(rulesProjectLoader.getId());
            }
        }
        if (rulesProjectInnovatorLoaderFactory != null)
        {
            for (int i=0; i<rulesProjectInnovatorLoaderFactory.length; i++)
            {
                if ( rulesProjectInnovatorLoaderFactory[i] != null )
                {
                    NdRulesProjectInnovatorLoader rulesProjectLoader =
                        rulesProjectInnovatorLoaderFactory[i].newRulesProjectInnovatorLoader(config);
                    ruleSourceIds.addElement(rulesProjectLoader.getId());
                }
            }
        }
    }

    private void setUpConnection(String userName, String password, NdEncryptionCipherFactory decryptionEngine) throws RemoteException
    {
        try
        {
            // The naming context is built from the resolved connection settings, the credentials
            // with the optional decryption engine, and the shared static arguments.
            this.namingContext = NdGenericDeploymentManagerServerManager.generateNamingContext(connectionProtocol, connectionHost, connectionPort, this.initContextFactory, userName, password, decryptionEngine, namingContextArgs);
        }
        catch (NdNamingException e)
        {
            throw new RemoteException(NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"), e);
        }
        try
        {
            // Only the protocol and port matter for the remote object factory; the host is used
            // just for the naming context.
            this.nativeRemoteObjectFactory = NdGenericDeploymentManagerServerManager.generateNativeRemoteObjectFactory(connectionProtocol, connectionPort);
        }
        catch (NdRemoteException e)
        {
            throw new RemoteException(NdStrings.getString("ErrorSettingUpRemoteConnection"), e);
        }
    }

    protected NdNamingContext getNamingContext()
    {
        return namingContext;
    }

    protected NdNativeRemoteObjectFactory getNativeRemoteObjectFactory()
    {
        return nativeRemoteObjectFactory;
    }

    /**
     * Shuts down the deployment manager when a shutdown event (type 4)
     * is processed.
     *
     * @param request The event object.
     */
    @Override
    public synchronized void processRequest( Object request )
    {
        // Only DEPLOYMENT_MANAGER_SHUTDOWN, posted by shutdown(), is acted on; other types are
        // ignored. A request that is not an NdDeploymentManagerEvent throws ClassCastException.
        if (((NdDeploymentManagerEvent)request).getEventType() == NdDeploymentManagerEvent.DEPLOYMENT_MANAGER_SHUTDOWN)
        {
            try
            {
                // Holding the manager's lock keeps a shutdown from interleaving with other code
                // that synchronizes on the same manager.
                synchronized (deploymentManager)
                {
                    deploymentManager.shutdown();
                }
            }
            catch (NdDeploymentManagerException e)
            {
                // `processRequest` cannot throw checked exceptions, so a shutdown failure is
                // wrapped in an unchecked exception.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /**
     * Exports this monitor as a remote object bound under the remote name.
     */
    @Override
    public void export()
    {
        try
        {
            // Registers this monitor as a well-known remote object that implements
            // NdDeploymentManagerRemote, passes itself as the construction argument, and binds it
            // under `remoteName` in the naming context.
            this.remoteObject = (NdNativeRemoteObject) getNativeRemoteObjectFactory().newWellKnownRemoteObject(NdDeploymentManagerRemote.class, new Object[] {this}, getNamingContext(), remoteName);
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Unbinds the remote name and stops exporting this monitor.
     */
    @Override
    public void unexport()
    {
        try
        {
            // The name is unbound first; the object is unexported only when .NET support is
            // disabled.
            getNamingContext().unbind(this.remoteName);
            if (!NdDotNETLib.isDotNETSupportEnabled())
            {
                NdDeploymentManagerJavaServerManagerSupport.unexportObject(remoteObject);
            }
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Notifies this monitor to post a deployment event informing of an
     * updated rules source.
     *
     * @param ruleSourceId The ID of modified rules source.
     *
     * @throws RemoteException When a communication error occurs.
     */
    @Override
    public void postUpdatedRuleSourceDeploymentEvent( String ruleSourceId ) throws RemoteException
    {
        NdRulesProjectStatus[] dmEvent = new NdRulesProjectStatus[1];
        // The status has a null second argument and true as its third, just as NdDeploymentEvent
        // builds statuses from plain IDs; the event is handled right away on the caller's thread.
        dmEvent[0] = new NdRulesProjectStatus(ruleSourceId,
                                                    null,
                                                    true);
        deploymentManager.onDeploymentEvent( new NdDeploymentEvent( this, dmEvent, NdDeploymentEvent.RULES_SOURCES_UPDATED ) );
    }

    /**
     * Notifies this monitor to post a deployment event informing of an
     * updated rules source.
     *
     * @param dmEvent The status objects that provides information about the
     *                the status of the rules project.
     *
     * @throws RemoteException When a communication error occurs.
     */
    @Override
    public void postUpdatedRuleSourceDeploymentEvent( NdRulesProjectStatus dmEvent ) throws RemoteException
    {
        // The single status is wrapped in an array; the event constructor copies that array, so
        // later changes to this array do not affect the event.
        NdRulesProjectStatus[] dmEvent2 = { dmEvent };
        deploymentManager.onDeploymentEvent( new NdDeploymentEvent( this, dmEvent2, NdDeploymentEvent.RULES_SOURCES_UPDATED ) );
    }

    /**
     * Gets the IDs of rules sources that are managed by this deployment
     * manager.
     *
     * @return The rules source IDs.
     */
    @Override
    public String[] getRuleSourceIds() throws RemoteException
    {
        // Returns a new array each time, so callers cannot change the internal vector.
        String[] sourceIds = new String[ruleSourceIds.size()];
        ruleSourceIds.copyInto(sourceIds);
        return sourceIds;
    }

    /**
     * Send a shutdown event to the local deployment manager.
     */
    @Override
    public synchronized void shutdown() throws RemoteException
    {
        synchronized (deploymentManager)
        {
            try
            {
                // The shutdown is queued instead of run here, so this remote call returns before
                // the manager actually shuts down, once `processRequest` handles the request.
                postRequest(new NdDeploymentManagerEvent(deploymentManager, NdDeploymentManagerEvent.DEPLOYMENT_MANAGER_SHUTDOWN, null));
            }
            catch (InterruptedException e)
            {
                // The interruption is passed on as the cause of a RemoteException with an empty
                // message.
                throw new RemoteException("", e);
            }
        }
    }

    /**
     * Tests communication to the remote peer.
     */
    @Override
    public void ping() throws RemoteException
    {
        // Throws a NullPointerException if `export` has not run yet, because `remoteObject` is
        // still null.
        remoteObject.ping();
    }
}
