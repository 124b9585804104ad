/*
 * Builds a server configuration from a URL string and optional substitution arguments through
 * NdLocalServer.getConfig and caches it once a call succeeds; a failed call leaves the cache
 * empty, so the next call tries again. Setting the class-loading context discards the cache, so
 * the next call rebuilds with the new context.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.io.Serializable;

public class NdURLServerConfigFactory 
	implements NdServerConfigFactory, Serializable, NdClassLoadingContextConsumer
{
	public NdURLServerConfigFactory(String url)
	{
		this(url, null);
	}

	public NdURLServerConfigFactory(String url, Object[] substitutionParams)
	{
		this.url = url; 
		this.args = substitutionParams; 
	}

	public NdServerConfig getServerConfig()
		throws NdServerException
	{
		if (serverConfig == null) 
		{
			serverConfig = NdLocalServer.getConfig(url, args, classLoadingContext);
		}

		return serverConfig;
	}

	public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
	{
		this.classLoadingContext = classLoadingContext; 
		this.serverConfig = null;
	}

	private String url;
	private Object[] args;
	private NdServerConfig serverConfig;
	/**
	 * Transient, so it is null after deserialization, while a cached serverConfig is kept.
	 */
	private transient NdClassLoadingContext classLoadingContext;
}
