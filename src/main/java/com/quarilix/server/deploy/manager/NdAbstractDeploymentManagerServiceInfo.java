package com.quarilix.server.deploy.manager;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceConfig;

/**
 * The base class from which all classes that provide deployment manager
 * configuration information about the services it manages are derived.
 */
public abstract class NdAbstractDeploymentManagerServiceInfo implements NdDeploymentManagerServiceInfo
{

	private final String serviceName;
	private final String rulesSourceId;
	/**
	 * This field is transient, so it is not kept across serialization. getServiceConfig looks it
	 * up again when it is next needed.
	 */
	private transient NdServiceConfig serviceConfig;
    protected final boolean includeResetter;

    // The server for which the service information is acquired.
    protected final transient NdServer server;

	/**
	 * Initialize the new instance based on the given parameters.
     * @param server The server for which the service information is being
     *               acquired.
	 * @param config The deployment manager configuration.
	 * @param serviceName The name of the service for which the rules are managed.
	 * @param rulesSourceId The rules project ID.
     * @param resetAttr Whether a service resetter is included; only the exact
     *                  value "false" disables it.
	 */
	public NdAbstractDeploymentManagerServiceInfo( NdServer server,
            NdServerConfig config, String serviceName, String rulesSourceId,
            String resetAttr )
	{
        this.server = server;
		this.serviceName = serviceName;
		this.rulesSourceId = rulesSourceId;
        // The resetter is included by default. Null or any other value, such as "FALSE" or "no",
        // keeps it on. Only the exact, case-sensitive "false" turns it off.
        boolean include = true;
        if ( resetAttr != null && resetAttr.equals( "false" ) )
        {
            include = false;
        }
        this.includeResetter = include;
	}

	/**
     * Gets the name of the service assigned to the rules being monitored.
	 *
     * @return The name of the service being monitored.
	 */
	@Override
	public String getServiceName()
	{
		return serviceName;
	}

	/**
     * Gets the rules source ID assigned to the rules being monitored.
	 *
     * @return The rules project ID being monitored.
	 */
	@Override
	public String getRulesSourceId()
	{
		return rulesSourceId;
	}

	/**
     * Method to return the service resetter that goes with this
     * deployment manager service information.
	 *
     * @return The new service resetter generated for this information, may
     * be <CODE>null</CODE>.
	 *
     * @throws IllegalArgumentException If the configuration was not enough
     *  to instantiate the resetter.
	 */
	@Override
	public abstract NdDeploymentManagerServiceResetter getServiceResetter();

    @Override
    public abstract NdServerConfig getServerConfig();

    @Override
    public NdServiceConfig getServiceConfig()
	{
		// Only a config that was found is cached. When no service matches, null is returned and
		// every later call searches again.
		if ( serviceConfig == null )
		{
			serviceConfig = findServiceConfig();
		}

		return serviceConfig;
	}

    /**
     * Returns the first service config whose name equals serviceName, or null if none matches.
     * serviceName must not be null, or the equals call throws.
     */
    private NdServiceConfig findServiceConfig()
	{
        NdServerConfig serverConfig = getServerConfig();
		NdServiceConfig config = null;
		NdServiceConfig[] configs = serverConfig.getServiceConfig();

		for ( int i = 0; i < configs.length; i++ )
		{
			if ( serviceName.equals( configs[i].getName() ) )
			{
				config = configs[i];
				break;
			}
		}

		return config;
	}

	private boolean parseFlag( String s )
	{
		boolean result = true;

		if ( s != null )
		{
			result = Boolean.valueOf( s ).booleanValue();
		}

		return result;
	}
}
