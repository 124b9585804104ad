/*
 * Describes how to build a deployment value mapper, using the .NET rules mapper class when .NET
 * support is enabled and the Java one otherwise. When a mapper config is set, it is put in front
 * of the stored constructor arguments for the duration of creation. Any result that is not an
 * NdDeploymentValueMapper is rejected with IllegalArgumentException.
 */
package com.quarilix.server.config;

import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.objects.dotnet.NdDotNETLib;

public class NdServiceAgentValueMapperFactory extends NdFactory
{

	/** Kept from before the create methods were synchronized, so stored configurations still load. */
	private static final long serialVersionUID = -3430894720896198909L;
	public NdServiceAgentValueMapperFactory() { this(null); }
	public NdServiceAgentValueMapperFactory(String javaName) { this(javaName, new Object[0]); }
	public NdServiceAgentValueMapperFactory(String javaName, Object[] javaMethodArg)
	{
		super(javaName != null ? javaName : defaultValueMapperClassName(), javaMethodArg);
	}

	public NdDeploymentValueMapperConfig getDeploymentValueMapperConfig()
	{
		NdDeploymentValueMapperConfig retVal = deploymentValueMapperConfig;
		// With no config set, a new mapper is built on every call just to report its own
		// configuration.
		if (retVal == null)
			retVal = newServiceAgentDeploymentValueMapper().getConfiguration();
		return retVal;
	}

	public void setDeploymentValueMapperConfig(NdDeploymentValueMapperConfig deploymentValueMapperConfig)
	{
		this.deploymentValueMapperConfig = deploymentValueMapperConfig;
		// Clears the constructor cache because setting or clearing the config changes whether an
		// extra leading argument is passed to the constructor.
		resetConstructorCache();
	}

	public final NdValueMapper newServiceAgentValueMapper()
	{
		return newServiceAgentDeploymentValueMapper();
	}

	/**
	 * Synchronized because the stored argument array is swapped on this object; stored {a} becomes
	 * {config, a} while newInstance runs.
	 */
	public synchronized NdDeploymentValueMapper newServiceAgentDeploymentValueMapper()
	{
		Object objRetVal = null;
		if (deploymentValueMapperConfig != null)
		{
			Object[] origJavaMethodArg = getJavaMethodArg();
			Object[] newJavaMethodArg = new Object[origJavaMethodArg.length + 1];
			newJavaMethodArg[0] = deploymentValueMapperConfig;
			System.arraycopy(origJavaMethodArg, 0, newJavaMethodArg, 1, origJavaMethodArg.length);
			setJavaMethodArg(newJavaMethodArg);
			try { objRetVal = newInstance(); } // okay if exception thrown
			finally
			{
				setJavaMethodArg(origJavaMethodArg);
			}
		}
		else
			objRetVal = newInstance();
		// The class is checked only after instantiation, so a configured class of the wrong type
		// is still constructed before it is rejected.
		if (objRetVal instanceof NdDeploymentValueMapper)
			return (NdDeploymentValueMapper)objRetVal;
		else
			throw new IllegalArgumentException(NdStrings.formatWithArg("InvalidServiceAgentValueMapperClass", getJavaName()));
	}

	/**
	 * Decided when the constructor runs, so a later change in .NET support does not affect
	 * factories that already exist.
	 */
	private static String defaultValueMapperClassName()
	{
		String retVal;
		if (!NdDotNETLib.isDotNETSupportEnabled())
			retVal = "com.quarilix.engines.rules.java.NdRulesJavaValueMapper";
		else
			retVal = "com.quarilix.engines.rules.dotnet.NdRulesDotNETValueMapper";
		return retVal;
	}

	private NdDeploymentValueMapperConfig deploymentValueMapperConfig;
}
