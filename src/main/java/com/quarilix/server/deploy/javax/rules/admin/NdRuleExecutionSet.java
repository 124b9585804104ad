/*
 * Wraps one server configuration as a rule execution set. The constructor moves the configuration
 * onto the synchronous stateful server type and fixes the set's name. A single server built from
 * that configuration is created lazily and shared: initServer starts it at registration, getRules
 * opens a short session on it to list the rules, and shutdownServer stops it so the next getServer
 * builds a fresh one. Properties are a shallow copy of the caller's map, and serviceName is the
 * one key that cannot be set afterwards.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.engines.rules.NdNamedItem;
import com.quarilix.engines.rules.NdRule;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdRuleBase;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerFactory;
import com.quarilix.server.deploy.java.NdJavaServiceSession;
import com.quarilix.server.deploy.java.NdSynchronousStatefulJavaServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.rules.NdRulesServiceAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.admin.RuleExecutionSet;

public class NdRuleExecutionSet implements RuleExecutionSet
{
	private String name;
	private String description;
	private NdServerConfig serverConfig;
	private HashMap properties;
	private String defaultObjectFilter;
	/**
	 * Created by getServer and cleared by shutdownServer, both under this object's lock.
	 */
	private NdSynchronousStatefulJavaServer server;
	private FixedServerConfigFactory serverConfigFactory;

	private static final String SYNCHRONOUS_SERVER_CLASS = "com.quarilix.server.deploy.NdSynchronousStatefulServer";
	private static final String ASYNCHRONOUS_SERVER_CLASS = "com.quarilix.server.deploy.NdAsynchronousStatefulServer";
	private static final String STATELESS_SERVER_CLASS = "com.quarilix.server.deploy.NdStatelessServer";

	public NdRuleExecutionSet( NdServerConfig newServerConfig, Map newProperties ) throws InvalidRuleSessionException
	{
		String serverClassName = null;
		try
		{
			// The argument must be a HashMap or null, since it is cast here before the null check
			// and cloned afterwards.
			properties = ( HashMap ) newProperties;
			if ( newProperties != null )
			{
				properties = ( HashMap ) ( ( HashMap ) newProperties ).clone();
			}
			else
			{
				properties = null;
			}

			// The factory holds the same configuration object, so the server factory substituted
			// below is the one the server later sees.
			serverConfigFactory = new FixedServerConfigFactory( newServerConfig );
			serverClassName = ( ( NdFactoryBase ) newServerConfig.getServerFactory() ).getJavaName();
			// Subclasses of the stateless or asynchronous servers are rejected; any other non-synchronous server is replaced
			if ( Class.forName( NdRuleExecutionSet.STATELESS_SERVER_CLASS ).isAssignableFrom( Class.forName( serverClassName ) ) && !serverClassName.equals( NdRuleExecutionSet.STATELESS_SERVER_CLASS ) )
			{
				throw new InvalidRuleSessionException( NdStrings.format( "UseNdSynchronousStatefulServer", NdRuleExecutionSet.STATELESS_SERVER_CLASS ) );
			}
			else if ( Class.forName( NdRuleExecutionSet.ASYNCHRONOUS_SERVER_CLASS ).isAssignableFrom( Class.forName( serverClassName ) ) && !serverClassName.equals( NdRuleExecutionSet.ASYNCHRONOUS_SERVER_CLASS ) )
			{
				throw new InvalidRuleSessionException( NdStrings.format( "UseNdSynchronousStatefulServer", NdRuleExecutionSet.ASYNCHRONOUS_SERVER_CLASS ) );
			}
			else if ( !Class.forName( NdRuleExecutionSet.SYNCHRONOUS_SERVER_CLASS ).isAssignableFrom( Class.forName( serverClassName ) ) )
			{
				// Example: a configuration that names the stateless or asynchronous class itself
				// passes both tests above. Unless that class is assignable to the synchronous
				// class, it reaches this line and has its factory replaced, which changes the
				// caller's configuration object in place.
				newServerConfig.setServerFactory( new NdServerFactory( NdRuleExecutionSet.SYNCHRONOUS_SERVER_CLASS ) );
			}

			// The serviceName property takes priority; without it, the name of the first service
			// configuration is used.
			this.name = ( String ) getProperty( "serviceName" );
			if ( this.name == null )
			{
				this.name = newServerConfig.getServiceConfig( 0 ).getName();
			}
		}
		catch ( ClassNotFoundException ex )
		{
			throw new InvalidRuleSessionException( NdStrings.getString( "InitializationFailed" ), ex );
		}

		this.serverConfig = newServerConfig;
		NdServerId id = new NdServerId( this.serverConfig.getName() );
		// The description joins the set name and the server id's description, e.g. name Pricing
		// gives "Pricing: " followed by that description.
		this.description = this.name + ": " + id.getDescription();
	}

	public synchronized String getDefaultObjectFilter()
	{
		return defaultObjectFilter;
	}

	public synchronized String getDescription()
	{
		return description;
	}

	public synchronized String getName()
	{
		return name;
	}

	public synchronized Object getProperty( Object key )
	{
		if ( properties == null )
		{
			return null;
		}
		else
		{
			return properties.get( key );
		}
	}

	public List getRules()
	{
		ArrayList list = new ArrayList();
		NdRuleInfo info = null;
		NdRuleBase[] ruleBases = null;
		try
		{
			try
			{
				NdSynchronousStatefulJavaServer current = getServer();

				// A throwaway session, opened by the set's name, gives access to the rules service
				// agent; it is terminated and destroyed once the rule bases are read.
				NdJavaServiceSession session = current.createSession( name );
				ruleBases = ( ( ( NdRulesServiceAgent ) ( session.getServiceSessionDeployment().getServiceExecContext().getServiceAgent() ) ).getSupportRulesAgent() ).getRuleBases();
				session.terminateSession();
				session.destroySession();
			}
			catch ( NdLocalServerException ex )
			{
				// Each failure stops the server first, so a later call starts a new one.
				shutdownServer();
				throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
			}
			catch ( NdServiceSessionException ex )
			{
				shutdownServer();
				throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
			}
			catch ( NdServiceException ex )
			{
				shutdownServer();
				throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
			}
			catch ( NdServerException ex )
			{
				shutdownServer();
				throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
			}
		}
		catch ( InvalidRuleSessionException ex )
		{
			// getRules declares no checked exceptions, so the failure, including one thrown by
			// shutdownServer, is rethrown unchecked with only its text.
			throw new RuntimeException( ex.toString() );
		}

		// Flattens the rule bases: a plain rule adds one entry and a rule set adds one per
		// contained rule. For example, a base holding one rule and a two-rule set gives three
		// NdRuleInfo entries, in base order.
		for ( int count = 0; count < ruleBases.length; count++ )
		{
			NdNamedItem[] ndNamedItems = ruleBases[ count ].getNamedItems();
			for ( int count1 = 0; count1 < ndNamedItems.length; count1++ )
			{
				if ( ndNamedItems[ count1 ] instanceof NdRule )
				{
					info = new NdRuleInfo( ndNamedItems[ count1 ] );
					list.add( info );
				}
				if ( ndNamedItems[ count1 ] instanceof NdRuleSet )
				{
					NdRule[] ndRules = ( ( NdRuleSet ) ndNamedItems[ count1 ] ).getRules();
					for ( int count2 = 0; count2 < ndRules.length; count2++ )
					{
						info = new NdRuleInfo( ndRules[ count2 ] );
						list.add( info );
					}
				}
			}
		}

		return list;
	}

	public synchronized NdSynchronousStatefulJavaServer getServer() throws NdLocalServerException
	{
		if ( server == null )
		{
			server = new NdSynchronousStatefulJavaServer( name, this.serverConfigFactory );
		}
		return server;
	}

	public synchronized NdServerConfig getServerConfig() throws NdServerException
	{
		return serverConfigFactory.getServerConfig();
	}

	/**
	 * Called at registration, where building the server is its start; on failure, shutdownServer
	 * runs, and it does nothing when no server was built.
	 */
	void initServer() throws InvalidRuleSessionException
	{
		try
		{
			getServer();
		}
		catch ( NdLocalServerException ex )
		{
			shutdownServer();
			throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
		}
		catch ( NdServerException ex )
		{
			shutdownServer();
			throw new InvalidRuleSessionException( NdStrings.getString( "RegisterFailed" ), ex );
		}
	}

	public synchronized void replaceProperty( HashMap newProperties )
	{
		// Stores the map as given, without copying it and without the serviceName check that
		// setProperty applies; null is allowed and makes getProperty return null.
		properties = newProperties;
	}

	public synchronized void setDefaultObjectFilter( String filter )
	{
		this.defaultObjectFilter = filter;
	}

	public synchronized void setProperty( Object key, Object value )
	{
		if ( properties == null )
		{
			// The map is created before the key check, so a rejected serviceName call still leaves
			// an empty map behind.
			properties = new HashMap();
		}

		// The name was fixed from serviceName at construction, so setting that key is refused; a
		// null key throws NullPointerException here.
		if ( key.equals( "serviceName" ) == true )
		{
			throw new IllegalArgumentException( NdStrings.getString( "CannotSetServiceName" ) );
		}
		else
		{
			properties.put( key, value );
		}
	}

	synchronized void shutdownServer() throws InvalidRuleSessionException
	{
		try
		{
			if ( server != null )
			{
				server.shutdown();
				// Cleared only after a successful shutdown; if shutdown throws, the old server
				// stays referenced.
				server = null;
			}
		}
		catch ( NdServerException ex )
		{
			throw new InvalidRuleSessionException( NdStrings.getString( "UnregisterFailed" ), ex );
		}
	}

	/**
	 * Hands the server the same configuration object on every call instead of loading a new one.
	 */
	private static class FixedServerConfigFactory implements NdServerConfigFactory, Serializable
	{
		NdServerConfig serverConfig;

		FixedServerConfigFactory( NdServerConfig newServerConfig )
		{
			serverConfig = newServerConfig;
		}

		public NdServerConfig getServerConfig() throws NdServerException
		{
			return serverConfig;
		}
	}
}
