package com.quarilix.server.deploy;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.local.NdLocalServerException;

/**
 * Most straightforward subclass of NdStatelessServerDeploymentBase.
 */
public class NdStatelessServerDeployment extends
		NdStatelessServerDeploymentBase
{

	/**
	 * Shuts down the deployment before finalization.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Called by the garbage collector, this method shuts the deployment down. It does not
		// depend on the owner calling shutdown explicitly.
		try
		{
			shutdownDeployment();
		}
		finally
		{
			// super.finalize runs in finally, so it still runs when shutdownDeployment throws. The
			// exception then still propagates out of finalize.
			super.finalize();
		}
	}

	/**
	 * Constructs an unconfigured deployment.
	 */
	public NdStatelessServerDeployment()
	{
		// Leaves the deployment unconfigured. Nothing here creates a server.
		super();
	}

	/**
	 * Constructs a stateless server deployment with the given server
	 * configuration factory.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param configFactory
	 *            Server configuration factory to get configuration information
	 *            from.
	 * @throws NdLocalServerException
	 *             is there is an error creating the server configuration
	 *             object.
	 */
	public NdStatelessServerDeployment(Object creator,
			NdServerConfigFactory configFactory) throws NdLocalServerException
	{
		// Each constructor only forwards to the base class, which reads the configuration and
		// creates the server.
		super(creator, configFactory);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * file.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param configFileName
	 *            Configuration file to use.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration file and
	 *             creating the server.
	 */
	public NdStatelessServerDeployment(Object creator, String configFileName)
			throws NdLocalServerException
	{
		super(creator, configFileName);
	}

	/**
	 * Constructs a stateless server deployment with the given configuration
	 * file.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param configFileName
	 *            Configuration file to use.
	 * @param classLoadingContext
	 *            Class loading context provided by the creator of the server.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration file and
	 *             creating the server.
	 */
	public NdStatelessServerDeployment(Object creator, String configFileName,
			Object[] classLoadingContext) throws NdLocalServerException
	{
		// The class loading context array is passed on unchanged for server creation.
		super(creator, configFileName, classLoadingContext);
	}

	/**
	 * Constructs a stateless server deployment using the given configuration
	 * buffer.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param serverConfig
	 *            Configuration buffer to use.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration buffer and
	 *             creating the server.
	 */
	public NdStatelessServerDeployment(Object creator, StringBuffer serverConfig)
			throws NdLocalServerException
	{
		super(creator, serverConfig);
	}

	/**
	 * Constructs a stateless server deployment using the given configuration
	 * buffer and given class loading context.
	 * 
	 * @param creator
	 *            Object which created this deployment.
	 * @param serverConfig
	 *            Configuration buffer to use.
	 * @param classLoadingContext
	 *            Class loading context provided by the creator of the server.
	 * @throws NdLocalServerException
	 *             if there is an error reading the configuration buffer and
	 *             creating the server.
	 */
	public NdStatelessServerDeployment(Object creator,
			StringBuffer serverConfig, Object[] classLoadingContext)
			throws NdLocalServerException
	{
		super(creator, serverConfig, classLoadingContext);
	}
}
