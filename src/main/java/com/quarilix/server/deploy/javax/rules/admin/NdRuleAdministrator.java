/*
 * Keeps a name-keyed table of rule execution sets, starting each set's server when it is
 * registered and shutting it down when it is deregistered. The providers returned here build sets
 * from a server configuration. registerRuleExecutionSet stores a set under a name, lookup and
 * getRegistrations read the table, and deregisterRuleExecutionSet removes the entry. Registered
 * sets must be NdRuleExecutionSet instances, because registration and deregistration cast to that
 * type to reach the server.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetDeregistrationException;
import javax.rules.admin.RuleExecutionSetProvider;
import javax.rules.admin.RuleExecutionSetRegisterException;

public class NdRuleAdministrator implements RuleAdministrator
{
	/**
	 * Maps each registration name to its rule execution set. Hashtable methods are synchronized,
	 * and the table rejects null keys and null values.
	 */
	private Hashtable registrations = new Hashtable();

	public NdRuleAdministrator()
	{
	}

	/**
	 * An unknown name, for which lookup returns null, fails with a deregistration exception. The entry is
	 * removed only after its server shuts down, so a failed shutdown leaves it registered.
	 */
	public void deregisterRuleExecutionSet( String newName, Map Properties ) throws RuleExecutionSetDeregistrationException, RemoteException
	{
		try
		{
			NdRuleExecutionSet ruleSet = ( NdRuleExecutionSet ) lookup( newName );
			if ( ruleSet == null )
			{
				throw new RuleExecutionSetDeregistrationException( "Registration not found" );
			}
			ruleSet.shutdownServer();
		}
		catch ( InvalidRuleSessionException ex )
		{
			throw new RuleExecutionSetDeregistrationException( "Registration failed", ex );
		}

		registrations.remove( newName );
	}

	public LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider( Map propertyMap ) throws RemoteException, UnsupportedOperationException
	{
		return new NdLocalRuleExecutionSetProvider( propertyMap );
	}

	public List getRegistrations()
	{
		// Returns a new list of the names, so later registrations do not change a list already
		// handed out.
		return new ArrayList( registrations.keySet() );
	}

	public RuleExecutionSetProvider getRuleExecutionSetProvider( Map propertyMap ) throws RemoteException
	{
		return new NdRuleExecutionSetProvider( propertyMap );
	}

	public RuleExecutionSet lookup( String ruleKey )
	{
		return ( RuleExecutionSet ) registrations.get( ruleKey );
	}

	public void registerRuleExecutionSet( String newName, RuleExecutionSet ruleSet, Map Properties ) throws RuleExecutionSetRegisterException, RemoteException
	{
		// The set is stored before its server starts, so a failed start still leaves the name in
		// the table while the exception carries the cause.
		registrations.put( newName, ruleSet );
		try
		{
			( ( NdRuleExecutionSet ) ruleSet ).initServer();
		}
		catch ( InvalidRuleSessionException ex )
		{
			throw new RuleExecutionSetRegisterException( "Registration failed", ex );
		}
	}
}
