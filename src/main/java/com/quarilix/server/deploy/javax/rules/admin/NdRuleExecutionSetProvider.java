/*
 * Builds NdRuleExecutionSet objects from three forms of server configuration: a ready
 * configuration object, a configuration location read by the default loader, or a DOM element that
 * is written out as XML text and then loaded. The set's constructor does the server-type checks;
 * this class only obtains the configuration and wraps each caught failure in
 * RuleExecutionSetCreateException with the same message.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.util.xml.NdXMLDOMSerializer;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;
import javax.rules.admin.RuleExecutionSetProvider;

import org.w3c.dom.Element;

public class NdRuleExecutionSetProvider implements RuleExecutionSetProvider
{

	/**
	 * The provider-level properties are not kept; only the properties passed to each create call
	 * reach the set.
	 */
	NdRuleExecutionSetProvider( Map properties )
	{
	}

	public RuleExecutionSet createRuleExecutionSet( Serializable serializable, Map properties ) throws RuleExecutionSetCreateException, RemoteException
	{
		NdRuleExecutionSet ret = null;
		try
		{
			// The object must be an NdServerConfig; it is passed on as is, so the set's
			// constructor may change its server factory.
			ret = new NdRuleExecutionSet( ( NdServerConfig ) serializable, properties );
		}
		catch ( InvalidRuleSessionException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}
		return ret;
	}

	public RuleExecutionSet createRuleExecutionSet( String configURI, Map properties ) throws RuleExecutionSetCreateException, IOException, RemoteException
	{
		NdServerConfig config = null;
		NdRuleExecutionSet ret = null;
		try
		{
			// Only server and session errors are wrapped here; an IOException, which this method
			// declares, passes through to the caller.
			config = NdServerConfigLoader.getDefaultServerConfigLoader().load( configURI );
			ret = new NdRuleExecutionSet( config, properties );
		}
		catch ( NdServerException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}
		catch ( InvalidRuleSessionException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}

		return ret;
	}

	public RuleExecutionSet createRuleExecutionSet( Element config, Map properties ) throws RuleExecutionSetCreateException, RemoteException
	{
		NdServerConfig serverConfig = null;
		NdRuleExecutionSet ret = null;
		try
		{
			StringWriter writer = new StringWriter();
			// The element is written to an in-memory string and then reloaded through the same
			// default loader that the location form uses.
			NdXMLDOMSerializer serializer = new NdXMLDOMSerializer( writer, true );
			serializer.writeElementNode( config );
			StringBuffer buf = new StringBuffer( writer.toString() );
			serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader().load( buf );
			ret = new NdRuleExecutionSet( serverConfig, properties );
		}
		catch ( IOException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}
		catch ( NdServerException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}
		catch ( InvalidRuleSessionException ex )
		{
			throw new RuleExecutionSetCreateException( NdStrings.getString( "RuleExecutionSetFailed" ), ex );
		}

		return ret;
	}
}
