package com.quarilix.server.deploy.rules;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.rules.NdRulesServerConfig;
import com.quarilix.server.rules.NdRulesServiceConfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds the configuration of a rules server object that is used for deployment.
 */
public class NdDeployRulesServerConfig
	extends NdRulesServerConfig
{

//----------------------------------------------------------------------------
//  Private Data
//----------------------------------------------------------------------------
	
	/**
	 * An identifier for the environment to which this object is deployed.
	 */
	private String deploymentEnvironment;
	
	/**
	 * The services associated with this server.
	 */
	private NdDeployRulesServiceConfig[] deployRulesServiceConfigs;

//----------------------------------------------------------------------------
//  Private Methods
//----------------------------------------------------------------------------

	/**
	 * Write this object out to an <code>ObjectOutputStream</code> using
	 * {@link com.quarilix.objects.dotnet.NdDotNETLib#defaultWriteObjectHelper}.
	 * 
	 * @param strm the <code>ObjectOutputStream</code> this object is written out to.
	 * @throws IOException when I/O errors occur while writing to the underlying stream.
	 */
	private void writeObject(ObjectOutputStream strm)
		throws IOException
	{
		// Delegate to the default serialization helper.
        NdDotNETLib.defaultWriteObjectHelper(strm, this);
	}
	
	/**
	 * Read the contents of this object from the given object stream using
	 * {@link com.quarilix.objects.dotnet.NdDotNETLib#defaultReadObjectHelper}.
	 * 
	 * @param strm the <code>ObjectInputStream</code> this object is read from.
	 * @throws IOException when I/O errors occur while reading from the underlying stream.
	 * @throws ClassNotFoundException when a class of a serialized object cannot be found.
	 */
	private void readObject(ObjectInputStream strm)
		throws IOException, ClassNotFoundException
	{
		// Delegate to the default deserialization helper.
        NdDotNETLib.defaultReadObjectHelper(strm, this);
	}

//----------------------------------------------------------------------------
//  Constructors
//----------------------------------------------------------------------------
	
	/**
	 * Default constructor of the class.
	 */
	public NdDeployRulesServerConfig()
	{
		// An empty array rather than null keeps getRulesServiceConfig from failing on length.
		this(NdStrings.lookup("DefaultDeployRulesServerName"),
		     new NdDeployRulesServiceConfig[0]);
	}
	
	/**
	 * Constructor of the class for the given parameters.
	 * 
	 * @param name name of the rules server
	 * @param deployRulesServiceConfig rules service configurations
	 */
	public NdDeployRulesServerConfig(
		String name,
		NdDeployRulesServiceConfig[] deployRulesServiceConfig)
	{
		this(name, null, null, deployRulesServiceConfig);
	}
	
	/**
	 * Constructor of the class for the given parameters.
	 * 
	 * @param name name of the rules server
	 * @param displayName the display name for this configuration
	 * @param description the asset description
	 * @param deployRulesServiceConfig rules service configurations
	 */
	public NdDeployRulesServerConfig(
		String name,
		String displayName,
		String description,
		NdDeployRulesServiceConfig[] deployRulesServiceConfig)
	{
		this(name, null, displayName, description, deployRulesServiceConfig);
	}
	
	/**
	 * Constructor of the class for the given parameters.
	 * 
	 * @param name name of the rules server
	 * @param environment the target environment for this configuration
	 * @param displayName the display name for this configuration
	 * @param description the asset description
	 * @param deployRulesServiceConfig rules service configurations
	 */
	public NdDeployRulesServerConfig(
		String name,
		String environment,
		String displayName,
		String description,
		NdDeployRulesServiceConfig[] deployRulesServiceConfig)
	{
		// The base class gets null service configurations, and this class keeps them in its own
		// typed array. The environment argument goes to the base class and does not set
		// deploymentEnvironment.
		super(name, environment, displayName, description, null);
		setDeployRulesServiceConfig(deployRulesServiceConfig);
	}
	
//----------------------------------------------------------------------------
//  Public Methods
//----------------------------------------------------------------------------
	
	/**
	 * Gets the rules service configuration by the given index.
	 * 
	 * @param i index
	 * @return rules service configuration
	 */
	public NdDeployRulesServiceConfig getDeployRulesServiceConfig(int i)
	{
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return deployRulesServiceConfigs[i];
	}
	
	/**
	 * Sets the rules service configuration by the given index.
	 * 
	 * @param i index
	 * @param deployRulesServiceConfig new rules service configuration to replace the
	 *            old one
	 */
	public void setDeployRulesServiceConfig(int i, NdDeployRulesServiceConfig deployRulesServiceConfig)
	{
		deployRulesServiceConfigs[i] = deployRulesServiceConfig;
	}
	
	/**
	 * Gets the rules service configurations.
	 * 
	 * @return rules service configurations
	 */
	public NdDeployRulesServiceConfig[] getDeployRulesServiceConfig()
	{
		// This returns the stored array itself, so writes to it change this configuration.
		return deployRulesServiceConfigs;
	}
	
	/**
	 * Sets the rules service configurations.
	 * 
	 * @param deployRulesServiceConfig new rules service configurations to replace the old
	 *            ones
	 */
	public void setDeployRulesServiceConfig(NdDeployRulesServiceConfig[] deployRulesServiceConfig)
	{
		// The array is stored as given, without copying, and null is accepted.
		deployRulesServiceConfigs = deployRulesServiceConfig;
	}
	
	/**
	 * Gets the rules service configuration by the given index.
	 * 
	 * @param i index
	 * @return rules service configuration
	 */
	@Override
	public NdRulesServiceConfig getRulesServiceConfig(int i)
	{
		return getDeployRulesServiceConfig(i);
	}
	
	/**
	 * Sets the rules service configuration by the given index.
	 * 
	 * @param i index
	 * @param rulesServiceConfig new rules service configuration to replace the old one
	 */
	@Override
	public void setRulesServiceConfig(int i, NdRulesServiceConfig rulesServiceConfig)
	{
		// A null config leaves entry i unchanged. Configs of the base type are converted through
		// the NdDeployRulesServiceConfig copy constructor.
		if (rulesServiceConfig != null)
		{
			NdDeployRulesServiceConfig deployRulesService;
			if (!(rulesServiceConfig instanceof NdDeployRulesServiceConfig))
			{
				deployRulesService = new NdDeployRulesServiceConfig(rulesServiceConfig);
			}
			else
			{
				deployRulesService = (NdDeployRulesServiceConfig) rulesServiceConfig;
			}
			setDeployRulesServiceConfig(i, deployRulesService);
		}
	}
	
	/**
	 * Gets the rules service configurations.
	 * 
	 * @return rules service configurations
	 */
	@Override
	public NdRulesServiceConfig[] getRulesServiceConfig()
	{
		NdDeployRulesServiceConfig[] deployRulesServiceConfig = getDeployRulesServiceConfig();

		// Copying into a base-typed array lets callers store any NdRulesServiceConfig without an
		// ArrayStoreException, and their writes do not reach the stored array. The elements are
		// shared.
		NdRulesServiceConfig[] rulesServiceConfig =
			new NdRulesServiceConfig[deployRulesServiceConfig.length];
		System.arraycopy(
			deployRulesServiceConfig,
			0,
			rulesServiceConfig,
			0,
			deployRulesServiceConfig.length);
		return rulesServiceConfig;
	}
	
	/**
	 * Sets the rules service configurations.
	 * 
	 * @param rulesServiceConfig new rules service configurations to replace the old
	 *            ones
	 */
	@Override
	public void setRulesServiceConfig(NdRulesServiceConfig[] rulesServiceConfig)
	{
		if (rulesServiceConfig == null)
		{
			// A null array leaves the current configurations unchanged.
			return;
		}
		// A fresh array replaces the old one. Null entries stay null, unlike the single-index
		// setter, which ignores null.
		NdDeployRulesServiceConfig[] deployRulesServiceConfig =
			new NdDeployRulesServiceConfig[rulesServiceConfig.length];
		for (int i = 0; i < rulesServiceConfig.length; i++)
		{
			if (rulesServiceConfig[i] != null)
			{
				NdDeployRulesServiceConfig deployRulesService;
				if (!(rulesServiceConfig[i] instanceof NdDeployRulesServiceConfig))
				{
					deployRulesService =
						new NdDeployRulesServiceConfig(rulesServiceConfig[i]);
				}
				else
				{
					deployRulesService = (NdDeployRulesServiceConfig) rulesServiceConfig[i];
				}
				deployRulesServiceConfig[i] = deployRulesService;
			}
			else
			{
				deployRulesServiceConfig[i] = null;
			}
		}
		setDeployRulesServiceConfig(deployRulesServiceConfig);
	}

	/**
	 * Gets the identifier for the environment to which this object is deployed.
	 * 
	 * @return the identifier for the environment to which this object is deployed
	 */
	public String getDeploymentEnvironment()
	{
		return deploymentEnvironment;
	}

	/**
	 * Sets the identifier for the environment to which this object is deployed.
	 * 
	 * @param environment the identifier for the environment to which this object is
	 *            deployed
	 */
	public void setDeploymentEnvironment(String environment)
	{
		deploymentEnvironment = environment;
	}
	
	@Override
	public boolean useInConfig(String propName)
	{
		boolean useIt = super.useInConfig(propName);
		// rulesServiceConfig is only a base-typed copy of deployRulesServiceConfigs (see
		// getRulesServiceConfig), so it is left out of the configuration.
		if (useIt && propName.equals("rulesServiceConfig")) //$NON-NLS-1$
			useIt = false;
		return useIt;
	}

}
