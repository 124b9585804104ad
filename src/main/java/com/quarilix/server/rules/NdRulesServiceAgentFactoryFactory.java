/*
 * Builds the factory objects for rules service agents and attaches rules-project loader factories
 * to deployment-manager server managers. Its constructors fall back to the rules service agent
 * factory class name when none is given. The agent factory is then created by the superclass and
 * cast to the rules type. Two loader factories are held as plain properties. specifyServer matches
 * each one by server manager name against the server's managers and hands it deployment service
 * info for the server. useInConfig leaves the loader property out of the config when it holds the
 * innovator variant.
 */
package com.quarilix.server.rules;

import com.quarilix.server.base.NdManagedServer;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdServerManager;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;

/**
 * This represents the factory for generating service agent factories for
 * rule services.
 */

public class NdRulesServiceAgentFactoryFactory extends NdServiceAgentFactoryFactory
{
	/**
	 * This one field backs both the plain and the innovator getters and setters, so setting either
	 * kind replaces the other.
	 */
	private NdRulesProjectLoaderFactory rulesProjectLoaderFactory;
	private NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory;

	public NdRulesServiceAgentFactoryFactory()
	{
		this( ( String ) null );
	}

	/**
	 * @param className The string name of the service agent class
	 */
	public NdRulesServiceAgentFactoryFactory( String className )
	{
		this( className, new Object[0] );
	}

	/**
	 * @param className The string name of the service agent class
	 * @param initargs  Array of objects representing the arguments to the
	 *                  constructor of the service agent class
	 */
	public NdRulesServiceAgentFactoryFactory( String className, Object[] initargs )
	{
		// A null class name, which the no-argument constructor passes, selects the rules service
		// agent factory class by default.
		super( ( className != null ? className
		                           : "com.quarilix.server.rules.NdRulesServiceAgentFactory" ), //$NON-NLS-1$
		       initargs );
	}

	/**
	 * Copy-constructor.
	 */
	public NdRulesServiceAgentFactoryFactory( NdServiceAgentFactoryFactory factory )
	{
		super( factory );
	}

	public NdRulesProjectLoaderFactory getRulesProjectLoaderFactory()
	{
		return rulesProjectLoaderFactory;
	}

	/**
	 * Sets the value of rulesProjectLoaderFactory to the corresponding
	 * specified value.
	 */
	public void setRulesProjectLoaderFactory( NdRulesProjectLoaderFactory rulesProjectLoaderFactory )
	{
		this.rulesProjectLoaderFactory = rulesProjectLoaderFactory;
	}

	public NdRulesProjectInnovatorLoaderFactory getRulesProjectInnovatorLoaderFactory()
	{
		// Returns null unless the stored loader factory is the innovator subtype; a null field
		// also yields null.
		NdRulesProjectInnovatorLoaderFactory rpilf = null;
		if( rulesProjectLoaderFactory instanceof NdRulesProjectInnovatorLoaderFactory )
		{
			rpilf = ( NdRulesProjectInnovatorLoaderFactory ) this.rulesProjectLoaderFactory;
		}
		return rpilf;
	}

	/**
	 * Sets the value of rulesProjectLoaderFactory to the corresponding
	 * specified value.
	 */
	public void setRulesProjectInnovatorLoaderFactory( NdRulesProjectInnovatorLoaderFactory rulesProjectLoaderFactory )
	{
		this.rulesProjectLoaderFactory = rulesProjectLoaderFactory;
	}

	public NdSerializedRulesProjectLoaderFactory getSerializedRulesProjectLoaderFactory()
	{
		return serializedRulesProjectLoaderFactory;
	}

	/**
	 * Sets the value of serializedRulesProjectLoaderFactory to the
	 * corresponding specified value.
	 */
	public void setSerializedRulesProjectLoaderFactory( NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory )
	{
		this.serializedRulesProjectLoaderFactory = serializedRulesProjectLoaderFactory;
	}

	/**
	 * Does nothing unless the server is a managed server, since only that type gives the config
	 * and server managers used below.
	 */
	public void specifyServer( NdServer server, String serverManagerName )
	{
		NdServerConfig serverConfig = null;
		if( server instanceof NdManagedServer )
		{
			serverConfig = ( ( NdManagedServer ) server ).getServerConfig();
		}
		if( server instanceof NdManagedServer )
		{
			NdServerManager[] sms = ( ( NdManagedServer ) server ).getServerManagers();
			// Each loader factory is handled on its own: one with no server manager name is
			// skipped, and the loop calls specifyRulesProjectLoaderInfo once for every manager
			// whose name matches and whose type is a deployment manager, building fresh service
			// info for each call.
			if( rulesProjectLoaderFactory != null )
			{
				String rpsStr = rulesProjectLoaderFactory.getServerManagerName();
				if( rpsStr != null )
				{
					for( int i = 0 ; i < sms.length ; ++i )
					{
						if( rpsStr.equals( sms[i].getServerManagerName() ) && sms[i] instanceof NdDeploymentManagerServerManager )
						{
							// The service info combines the server config, the server, the name of
							// the manager passed in and the loader factory's id; the target
							// deployment manager is the one found by name match.
							NdDeploymentManagerServiceInfo info = rulesProjectLoaderFactory.getDeploymentManagerServiceInfoFactory().newDeploymentManagerServiceInfo(
									serverConfig, server, serverManagerName, rulesProjectLoaderFactory.getId() );
							rulesProjectLoaderFactory.specifyRulesProjectLoaderInfo( ( NdDeploymentManagerServerManager ) sms[i],
							                                                         server.getServerId(),
							                                                         info );
						}
					}
				}
			}
			// Follows the same matching steps as above, but uses the serialized loader factory's
			// own name, id and service-info factory.
			if( serializedRulesProjectLoaderFactory != null )
			{
				String rpsStr = serializedRulesProjectLoaderFactory.getServerManagerName();
				if( rpsStr != null )
				{
					for( int i = 0 ; i < sms.length ; ++i )
					{
						if( rpsStr.equals( sms[i].getServerManagerName() ) && sms[i] instanceof NdDeploymentManagerServerManager )
						{
							NdDeploymentManagerServiceInfo info = serializedRulesProjectLoaderFactory.getDeploymentManagerServiceInfoFactory().newDeploymentManagerServiceInfo(
									serverConfig, server, serverManagerName,
									serializedRulesProjectLoaderFactory.getId() );
							serializedRulesProjectLoaderFactory.specifyRulesProjectLoaderInfo( ( NdDeploymentManagerServerManager ) sms[i],
							                                                                   server.getServerId(),
							                                                                   info );
						}
					}
				}
			}
		}
	}

	public synchronized NdRulesServiceAgentFactory newRulesServiceAgentFactory( NdServiceAgentDispenser dispenser )
	{
		// The cast throws ClassCastException if the configured class does not yield an
		// NdRulesServiceAgentFactory.
		return ( NdRulesServiceAgentFactory ) super.newServiceAgentFactory( dispenser );
	}

	/**
	 * Indicates whether an attribute should be used in the config. The
	 * rulesProjectLoaderFactory attribute is left out when it holds an
	 * innovator loader factory.
	 */
	public boolean useInConfig( String attributeName )
	{
		// The attribute is dropped only when it holds the innovator subtype; every other
		// attribute, and a plain loader factory, is decided by the superclass.
		if( attributeName.equals( "rulesProjectLoaderFactory" ) && //$NON-NLS-1$
		    rulesProjectLoaderFactory instanceof NdRulesProjectInnovatorLoaderFactory )
		{
			return false;
		}
		return super.useInConfig( attributeName );
	}
}
