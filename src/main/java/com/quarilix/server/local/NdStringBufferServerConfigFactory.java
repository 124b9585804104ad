/*
 * Builds a server configuration from configuration text held in a StringBuffer, with optional
 * substitution arguments, and caches the result. getServerConfig builds it on first use through
 * NdLocalServer.getConfig; setting the class-loading context or the base resource path drops the
 * cache, so the next call rebuilds with the new settings.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.io.Serializable;

public class NdStringBufferServerConfigFactory 
	implements NdServerConfigFactory, Serializable, NdClassLoadingContextConsumer
{
	public NdStringBufferServerConfigFactory(StringBuffer configStringBuf)
	{
		this(configStringBuf, null);
	}

	public NdStringBufferServerConfigFactory(
		StringBuffer configStringBuf, 
		Object[] substitutionParams)
	{
		// The buffer is kept by reference, so edits made to it after the first build are not seen
		// until a setter clears the cache.
		this.buffer = configStringBuf; 
		this.args = substitutionParams; 
	}

	public NdServerConfig getServerConfig()
		throws NdServerException
	{
		if (serverConfig == null) 
		{
			serverConfig = 
				NdLocalServer.getConfig(
					buffer, 
					args, 
					classLoadingContext, 
					baseResourcePath);
		}

		return serverConfig;
	}

	public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
	{
		this.classLoadingContext = classLoadingContext; 
		this.serverConfig = null;
	}

	public void setBaseResourcePath(String path)
	{
		this.baseResourcePath = path; 
		this.serverConfig = null;
	}

	private StringBuffer buffer;
	private Object[] args;
	private NdServerConfig serverConfig;
	/**
	 * Transient, so both are null after deserialization, while a serverConfig cached before
	 * serialization is kept and reused until a setter runs.
	 */
	private transient NdClassLoadingContext classLoadingContext;
	private transient String baseResourcePath;
}
