/*
 * Wraps a delegate server manager and makes it reachable over a remoting layer. Each public
 * constructor gathers connection settings (from a parsed URL, from explicit arguments, or from the
 * factory), and initializeConnection then builds three things in a fixed order: a naming context,
 * a native remote object factory, and finally the delegate, which needs that factory. Whether .NET
 * support is enabled decides the naming and remoting classes and the defaults: "tcp" with a
 * fallback port of 51100 when it is on, "rmi" with no fallback port when it is off. export()
 * publishes a remote object wrapping the delegate under the server manager name, and unexport()
 * unbinds it. The server-management operations forward unchanged to the delegate.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.proxy.NdGenericNamingContextFactory;
import com.quarilix.proxy.NdNameAlreadyBoundException;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdGenericNativeRemoteObjectFactoryFactory;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManagerSupport;
import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdExportableAdapter;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class NdGenericDeploymentManagerServerManager implements NdDeploymentManagerServerManager,
																	NdDeploymentManagerServerManagerRemote,
																	NdExportableAdapter,
																	NdManagedDeploymentManagerServerManager
{
	/**
	 * Null until initializeConnection finishes, so the forwarding methods cannot be used before
	 * construction completes.
	 */
	private com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerImpl		serverManagerDelegate;
	/**
	 * Null until export() creates a remote object; unexport() does not clear it, so a later
	 * export() rebinds this same object instead of creating a new one.
	 */
	private com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote		serverManagerRemote;
	private com.quarilix.proxy.NdNamingContext									namingContext;
	private com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory					nativeRemoteObjectFactory;
	private java.lang.String												serverManagerName;
	/**
	 *
	 * @param factory NdDeploymentManagerServerManagerFactory
	 * @param manager NdDeploymentManager
	 * @param url String
	 * @param initContextFactory String
	 * @param securityPrincipal String
	 * @param securityCredentials String
	 * @throws RemoteException
	 */
	public NdGenericDeploymentManagerServerManager(
	    NdDeploymentManagerServerManagerFactory factory,
		NdDeploymentManager manager,
		String url,
		String initContextFactory,
		String securityPrincipal,
		String securityCredentials) throws RemoteException
	{
		// Read before initializeConnection because the delegate is built with this name and
		// export() binds under it.
		serverManagerName = factory.getServerManagerName();

		// These stay null when url is null, so generateNamingContext applies its own protocol,
		// host and port defaults.
		String protocol = null;
		String host = null;
		String port = null;
		if( url != null )
		{
			try
			{
				NdIOUtil.NdParsedURL ndParsedUrl = NdIOUtil.parseURL(url);
				protocol = ndParsedUrl.getProtocol();
				host = ndParsedUrl.getHostName();
				// The int port becomes a string here; if the parsed port is -1, the string "-1"
				// later parses back to -1 and is treated as unset.
				port = Integer.toString(ndParsedUrl.getPort());
			}
			catch( MalformedURLException urlE )
			{
				// A malformed URL is reported as a RemoteException, so callers handle only the one
				// checked exception these constructors declare.
				throw new RemoteException(NdStrings.formatWithOneArg("ErrorParsingTheURL", url),
										   urlE);
			}
		}

		initializeConnection(manager,
							 protocol,
							 host,
							 port,
							 initContextFactory,
							 securityPrincipal,
							 securityCredentials,
							 null);
	}

	/**
	 *
	 * @param factory NdDeploymentManagerServerManagerFactory
	 * @param manager NdDeploymentManager
	 * @param url String
	 * @param initContextFactory String
	 * @throws RemoteException
	 */
	public NdGenericDeploymentManagerServerManager(
	    NdDeploymentManagerServerManagerFactory factory,
		NdDeploymentManager manager,
		String url,
		String initContextFactory) throws RemoteException
	{
		this(factory, manager, url, initContextFactory, null, null);
	}

	/**
	 *
	 * @param factory NdDeploymentManagerServerManagerFactory
	 * @param manager NdDeploymentManager
	 * @param url String
	 * @throws RemoteException
	 */
	public NdGenericDeploymentManagerServerManager(
	    NdDeploymentManagerServerManagerFactory factory,
		NdDeploymentManager manager,
		String url) throws RemoteException
	{
		this(factory, manager, url, null, null, null);
	}

	/**
	 * This is the only constructor that passes an encryption cipher factory; the URL-based ones
	 * always pass null.
	 */
	public NdGenericDeploymentManagerServerManager(
	    NdDeploymentManagerServerManagerFactory factory,
		NdDeploymentManager manager) throws RemoteException
	{
		serverManagerName = factory.getServerManagerName();
		initializeConnection(manager,
							 factory.getConnectionProtocol(),
							 factory.getConnectionHost(),
							 factory.getConnectionPort(),
							 factory.getInitContextFactory(),
							 factory.getSecurityPrincipal(),
							 factory.getSecurityCredentials(),
							 factory.getEncryptionCipherFactory());
	}

	private void initializeConnection(
		NdDeploymentManager manager,
		String protocol,
		String connectionHost,
		String connectionPort,
		String initContextFactory,
		String securityPrincipal,
		String securityCredentials,
		NdEncryptionCipherFactory encryptionCipherFactory) throws RemoteException
	{
		try
		{
		    // getAddtionalNamingContextArgs is a subclass hook called here during construction, so
		    // an override runs before the subclass's own field initializers have run.
		    namingContext =
				generateNamingContext(protocol,
									  connectionHost,
									  connectionPort,
						 			  initContextFactory,
									  securityPrincipal,
									  securityCredentials,
									  encryptionCipherFactory,
									  getAddtionalNamingContextArgs());
		}
		catch( NdNamingException namingE )
		{
			// recoverConnection gets -1 when the port is null or not a number, e.g. "abc" gives -1
			// and "1099" gives 1099.
			int port = -1;
			if( connectionPort != null )
			{
				try
				{
					port= Integer.parseInt(connectionPort);
				}
				catch( NumberFormatException nfE )
				{
					port = -1;
				}
			}
			// The base hook does nothing, so unless a subclass overrides it the retry below uses
			// exactly the same settings as the first attempt.
			recoverConnection(port);
			try
			{
			    namingContext =
					generateNamingContext(protocol,
										  connectionHost,
										  connectionPort,
										  initContextFactory,
										  securityPrincipal,
										  securityCredentials,
										  encryptionCipherFactory,
										  getAddtionalNamingContextArgs());
			}
			catch( NdNamingException nE )
			{
				// A second naming failure is wrapped, and construction stops before the remote
				// object factory or the delegate exist.
				throw new RemoteException(NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"),
										   nE);
			}
		}
		try
		{
		    // Built only after the naming context succeeds; a failure here is wrapped so the
		    // constructor still throws only RemoteException.
		    nativeRemoteObjectFactory = generateNativeRemoteObjectFactory(protocol,connectionPort);
		}
		catch(NdRemoteException nre)
		{
		  throw new RemoteException(NdStrings.getString("ErrorSettingUpRemoteConnection"),nre);
		}
		// Created last because it takes the native remote object factory built just above.
		serverManagerDelegate =
			new NdDeploymentManagerServerManagerImpl(manager,
													  serverManagerName,
													  nativeRemoteObjectFactory);
	}

	/**
	 * Builds the remoting factory from a protocol and port string. Example: port null with .NET
	 * support on gives port 51100 and the .NET factory; with support off the port stays -1 and the
	 * RMI factory receives "-1".
	 */
	public static NdNativeRemoteObjectFactory generateNativeRemoteObjectFactory(
			String protocol,
			String port)
			throws NdRemoteException
	{
		boolean dotNetSupport = NdDotNETLib.isDotNETSupportEnabled();
		int portInt = -1;
		if( port != null )
		{
			try
			{
				portInt = Integer.valueOf(port).intValue();
			}
			catch( NumberFormatException nfE )
			{
				portInt = -1;
			}
		}

		// The fallback port applies only with .NET support on; a port that is given and numeric is
		// always kept.
		if( portInt == -1 && dotNetSupport )
		{
			portInt = 51100;
		}

		String nativeFactoryClassName = null;
		if(dotNetSupport)
		{
			nativeFactoryClassName= "com.quarilix.proxy.rpc.dotnet.NdDotNETRemoteObjectFactory" ;
		}
		else
		{
			nativeFactoryClassName = "com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory";
		}

		NdGenericNativeRemoteObjectFactoryFactory nativeFactoryFactory = new NdGenericNativeRemoteObjectFactoryFactory(nativeFactoryClassName);
		// A null protocol is not passed on, so the factory keeps whatever protocol it holds by
		// default.
		if( protocol != null )
		{
			nativeFactoryFactory.setRemotingProtocol(protocol);
		}

		nativeFactoryFactory.setRemotingPort(Integer.toString(portInt));

		return nativeFactoryFactory.newNativeRemoteObjectFactory();
	}

	/**
	 * Wraps the delegate as the single constructor argument of a well-known remote object,
	 * supplying the naming context and the server manager name to the remote object factory.
	 */
	private NdDeploymentManagerServerManagerRemote createServerManagerRemote()
															throws NdRemoteException,
														 NdNamingException
	{
		 return (NdDeploymentManagerServerManagerRemote) getNativeRemoteObjectFactory().newWellKnownRemoteObject(
																   NdDeploymentManagerServerManagerRemote.class,
																 new Object[] { getServerManagerDelegate() },
																 getNamingContext(),
																 serverManagerName);
	}

	/**
	 * Subclass hook; returning null means generateNamingContext sets no extra method arguments on
	 * the naming context factory.
	 */
	protected Object[] getAddtionalNamingContextArgs()
	{
		return null;
	}

	/**
	 * Subclass hook called once between the failed first attempt and the retry at building the
	 * naming context; the base version does nothing.
	 */
	protected void recoverConnection(int port) throws RemoteException {}

	public static NdNamingContext generateNamingContext(
										 String protocol,
			                             String connectionHost,
			                             String connectionPort,
			                             String initContextFactory,
			                             String securityPrincipal,
			                             String securityCredentials,
			                             NdEncryptionCipherFactory cipherFactory,
			                             Object[] addtionalNamingContextArgs
												    ) throws NdNamingException
	{
	    boolean dotNetSupport = NdDotNETLib.isDotNETSupportEnabled();
		int port = -1;
		if( connectionPort != null )
		{
			try
			{
				// A non-numeric port is treated exactly like a missing one.
				port = Integer.valueOf(connectionPort).intValue();
			}
			catch( NumberFormatException nfE )
			{
				port = -1;
			}
		}

		if( protocol == null )
		{
	  	    protocol = dotNetSupport ? "tcp" : "rmi";
		}

		if( connectionHost == null )
		{
			connectionHost = "localhost";
		}
		if( port == -1 && dotNetSupport )
		{
		  port = 51100;
		}

		String namingContextFactoryClassname = null;
		if(dotNetSupport)
		{
		  namingContextFactoryClassname= "com.quarilix.proxy.rpc.dotnet.NdDotNETNamingContext" ;
		}
		else
		{
		  namingContextFactoryClassname = "com.quarilix.proxy.NdRmiRemoteNamingContext";
		}

		NdGenericNamingContextFactory namingContextFactory = new NdGenericNamingContextFactory(
				                                                  namingContextFactoryClassname
				                                                  );
		StringBuffer providerUrl = new StringBuffer(protocol);
		providerUrl.append("://");
		providerUrl.append(connectionHost);

		// The ":port" suffix is left off when the port is still -1, which happens only with .NET
		// support off and no usable port.
		if( port != -1 )
		{
			providerUrl.append(":");
			providerUrl.append(Integer.toString(port));
		}
		namingContextFactory.setProviderURL(providerUrl.toString());
		// Each optional setting is applied only when non-null, leaving the naming context
		// factory's own default in place otherwise.
		if( initContextFactory != null )
		{
			namingContextFactory.setInitialContextFactory(initContextFactory);
		}
		if( securityPrincipal != null )
		{
			namingContextFactory.setSecurityPrincipal(securityPrincipal);
		}
		if( securityCredentials != null )
		{
			namingContextFactory.setSecurityCredentials(securityCredentials);
		}
		if( cipherFactory != null )
		{
			namingContextFactory.setEncryptionCipherFactory(cipherFactory);
		}
		if( addtionalNamingContextArgs != null )
		{
			namingContextFactory.setJavaMethodArg(addtionalNamingContextArgs);
		}

		return namingContextFactory.newNamingContext();
	}

	protected NdDeploymentManagerServerManagerImpl getServerManagerDelegate()
	{
		return serverManagerDelegate;
	}
	protected NdNamingContext getNamingContext()
	{
		return namingContext;
	}

	protected com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote getServerManagerRemote()
	{
		return serverManagerRemote;
	}

	protected void setServerManagerRemote(NdDeploymentManagerServerManagerRemote remote)
	{
		serverManagerRemote = remote;
	}

	/**
	 *
	 * @return NdDeploymentManagerJavaServerManagerSupport
	 */
	protected NdDeploymentManagerJavaServerManagerSupport getSupport()
	{
		// Valid only after construction, since it dereferences the delegate.
		return getServerManagerDelegate().getSupport();
	}

	public com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory getNativeRemoteObjectFactory()
	{
		return nativeRemoteObjectFactory;
	}

	/**
	 * @see NdExportableAdapter#export()
	 */
	public void export()
	{
		try
		{
			// The first export creates the remote object; a later export, for example after
			// unexport(), rebinds the existing one under the same name.
			if( getServerManagerRemote() == null )
			{
				NdDeploymentManagerServerManagerRemote createdRemote = createServerManagerRemote();
				if( createdRemote != null )
				{
					setServerManagerRemote(createdRemote);
				}
			}
			else
			{
				getNamingContext().bind(serverManagerName, getServerManagerRemote());
			}
		}
		catch( NdNameAlreadyBoundException nabE )
		{
			try
			{
				// The name is already taken, so the old binding is removed and a fresh remote
				// object is created; that new object replaces the stored one. Any failure in this
				// recovery is rethrown unchecked.
				getNamingContext().unbind(serverManagerName);
				NdDeploymentManagerServerManagerRemote  createdRemote = createServerManagerRemote();
				if( createdRemote != null )
				{
					setServerManagerRemote(createdRemote);
				}
			}
			catch( NdNamingException nE )
			{
				throw new NdDeploymentManagerRuntimeException(
											NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"),
											nE);
			}
			catch( NdRemoteException rE )
			{
				throw new NdDeploymentManagerRuntimeException(
											NdStrings.getString("ServerManagerCannotBeMadeRemotelyAvailable"),
											rE);
			}
		}
		catch( NdNamingException nE )
		{
			// Naming and remoting failures become NdDeploymentManagerRuntimeException because
			// export() declares no checked exceptions.
			throw new NdDeploymentManagerRuntimeException(
										NdStrings.getString("ErrorSettingUpNamingContextForRemoteConnection"),
										nE);
		}
		catch( NdRemoteException rE )
		{
			throw new NdDeploymentManagerRuntimeException(
										NdStrings.getString("ServerManagerCannotBeMadeRemotelyAvailable"),
										rE);
		}
	}

	/**
	 * @see NdExportableAdapter#unexport()
	 */
	public void unexport()
	{
		// Nothing is unbound if export() never stored a remote object; the stored object is kept
		// afterward.
		if( getServerManagerRemote() != null )
		{
			try
			{
				getNamingContext().unbind(serverManagerName);
			}
			catch( NdNamingException nE )
			{
				throw new NdDeploymentManagerRuntimeException(
											NdStrings.getString("ErrorUnbindingNamingContextForRemoteConnection"),
											nE);
			}
		}
	}

	/**
	 * @see NdDeploymentManagerServerManager#getServerManagerName()
	 */
	public java.lang.String getServerManagerName()
	{
		// The name comes from the delegate, not from the serverManagerName field, although both
		// were set from the same factory value.
		return getServerManagerDelegate().getServerManagerName();
	}

	/**
	 * @see NdDeploymentManagerServerManager#onDeploymentManagerEvent(NdDeploymentManagerEvent)
	 */
	public void onDeploymentManagerEvent(
		NdDeploymentManagerEvent event)
	{
		getServerManagerDelegate().onDeploymentManagerEvent(event);
	}

	/**
	 * @see NdDeploymentManagerServerManager#addServer(String)
	 */
	public void addServer(String serviceName)
		throws
		NdDeploymentManagerException
	{
		getServerManagerDelegate().addServer(serviceName);
	}

	/**
	 * @see NdDeploymentManagerServerManager#obtainServiceProjectLoaderInfo(String, 
	 * NdDeploymentManagerServiceInfo)
	 */
	public NdDeploymentManagerServiceProjectLoaderInfo obtainServiceProjectLoaderInfo(
		String serviceName,
		NdDeploymentManagerServiceInfo markerInfo)
		throws
		NdDeploymentManagerException
	{
		return getServerManagerDelegate().obtainServiceProjectLoaderInfo(serviceName, markerInfo);
	}

	/**
	 * @see NdDeploymentManagerServerManager#removeServer(String)
	 */
	public void removeServer(String serviceName)
		throws
		NdDeploymentManagerException
	{
		getServerManagerDelegate().removeServer(serviceName);
	}

	/**
	 * @see NdDeploymentManagerServerManagerRemote#addRemoteServer(String)
	 */
	public void addRemoteServer(String serviceName)
		throws
		RemoteException
	{
		getServerManagerDelegate().addRemoteServer(serviceName);
	}

	/**
	 * @see NdDeploymentManagerServerManagerRemote#obtainRemoteServiceProjectLoaderInfo(String, 
	 * NdDeploymentManagerServiceInfo)
	 */
	public NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(
		String serviceName,
		NdDeploymentManagerServiceInfo markerInfo)
		throws
		RemoteException
	{
		return getServerManagerDelegate().obtainRemoteServiceProjectLoaderInfo(serviceName,
																			   markerInfo);
	}

	/**
	 * @see NdDeploymentManagerServerManagerRemote#removeRemoteServer(String)
	 */
	public void removeRemoteServer(String serviceName)
		throws
		RemoteException
	{
		getServerManagerDelegate().removeRemoteServer(serviceName);
	}

	/**
	 * @see NdDeploymentManagerServerManagerRemote#getRemoteServerManagerName()
	 */
	public String getRemoteServerManagerName()
		throws
		RemoteException
	{
		return getServerManagerDelegate().getRemoteServerManagerName();
	}

	public void ping() throws RemoteException
	{
		getServerManagerDelegate().ping();
	}

	public String[] getRegisteredServerIds()
	{
		return getServerManagerDelegate().getRegisteredServerIds();
	}

	public NdDeploymentManagerServiceInfo[] getServiceInfos(String serverId)
	{
		return getServerManagerDelegate().getServiceInfos(serverId);
	}

	public void setExceptionListener(NdExceptionListener l)
	{
		getServerManagerDelegate().setExceptionListener(l);
	}

	public void setDMServerManagerMgmtBean(NdDMServerManagerMgmtBean dmServerManagerMgmtBean)
	{
		getServerManagerDelegate().setDMServerManagerMgmtBean(dmServerManagerMgmtBean);
	}

	public NdDMServerManagerMgmtBean getDMServerManagerMgmtBean()
	{
		return getServerManagerDelegate().getDMServerManagerMgmtBean();
	}


}
