/*
 * Supplies a serialized rules agent, either from a delegate loader or by deserializing a private
 * copy of compiled bytes. getSerializedAgent uses the delegate when one is present. Otherwise
 * loadCompiledAgent reads the bytes through NdServerRulesAgent.loadCompiled with the current load
 * mode and wraps any failure. The identity and change-tracking methods all throw a not-implemented
 * exception.
 */
package com.quarilix.server.rules;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdNonMarkBufferedInputStream;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

public class NdDeploymentManagerRulesProjectLoader implements NdSerializedRulesProjectLoader, Serializable
{
	/**
	 * Null when the delegate constructor is used; the delegate is then consulted instead.
	 */
	private byte[] compiledBytes;
	private int loadMode;
	/**
	 * Null when the byte-array constructor is used, which selects the local deserialization path.
	 */
	private NdSerializedRulesProjectLoader delegateLoader;

	public NdDeploymentManagerRulesProjectLoader( NdSerializedRulesProjectLoader delegate ) throws NdDeploymentManagerException
	{
		// The load mode defaults to SERIALIZATION_JAVA and is passed unchanged to
		// NdServerRulesAgent.loadCompiled.
		loadMode = NdServerRulesAgent.SERIALIZATION_JAVA;
		delegateLoader = delegate;
	}

	public NdDeploymentManagerRulesProjectLoader( byte[] bytes ) throws NdDeploymentManagerException
	{
		loadMode = NdServerRulesAgent.SERIALIZATION_JAVA;
		// Copied so later changes to the caller's array cannot affect agents loaded afterwards.
		compiledBytes = new byte[ bytes.length ];
		System.arraycopy( bytes, 0, compiledBytes, 0, bytes.length );
	}

	/**
	 * Takes effect only for agents loaded after the call, and only on the byte-array path.
	 */
	void setLoadMode( int ldMode )
	{
		loadMode = ldMode;
	}

	private NdServerRulesAgent loadCompiledAgent( NdClassLoadingContext loadCxt ) throws NdDeploymentManagerException
	{
		NdServerRulesAgent serverAgent = null;
		try
		{
			InputStream inputStream;
			// The non-mark buffered wrapper is used only when .NET support is enabled and its
			// environment requires it.
			if ( NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.getEnvironmentSupport().isNonMarkStreamRequired() )
			{
				inputStream = new NdNonMarkBufferedInputStream( new ByteArrayInputStream( compiledBytes ) );
			}
			else
			{
				inputStream = new ByteArrayInputStream( compiledBytes );
			}
			// Each call deserializes a new agent from the same bytes.
			serverAgent = NdServerRulesAgent.loadCompiled( inputStream, loadMode, loadCxt );
		}
		catch ( Exception ex )
		{
			throw new NdDeploymentManagerException( NdStrings.getString( "FailureLoadingAgent" ), ex );
		}
		return serverAgent;
	}

	public NdServerRulesAgent getSerializedAgent( NdClassLoadingContext loadCxt )
	{
		NdServerRulesAgent agent = null;
		if ( delegateLoader == null )
		{
			try
			{
				agent = loadCompiledAgent( loadCxt );
			}
			catch ( NdDeploymentManagerException e )
			{
				// The checked exception is wrapped because getSerializedAgent declares none.
				throw new NdWrappedRuntimeException( e );
			}
		}
		else
		{
			agent = delegateLoader.getSerializedAgent( loadCxt );
		}
		return agent;
	}

	public String getId() throws NdDeploymentManagerRuntimeException
	{
		// getId, setId, hasChanged and getLastModified all throw instead of returning a value.
		throw new NdDeploymentManagerRuntimeException( NdStrings.getString( "NotImplemented" ) );
	}

	public void setId( String id ) throws NdDeploymentManagerRuntimeException
	{
		throw new NdDeploymentManagerRuntimeException( NdStrings.getString( "NotImplemented" ) );
	}

	public boolean hasChanged() throws NdDeploymentManagerRuntimeException
	{
		throw new NdDeploymentManagerRuntimeException( NdStrings.getString( "NotImplemented" ) );
	}

	public Date getLastModified() throws NdDeploymentManagerRuntimeException
	{
		throw new NdDeploymentManagerRuntimeException( NdStrings.getString( "NotImplemented" ) );
	}
}
