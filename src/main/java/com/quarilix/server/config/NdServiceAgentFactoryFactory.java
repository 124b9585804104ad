/*
 * Describes, by class name and stored constructor arguments, how to build a service agent factory,
 * and uses the rules service agent factory class when no name is given. newServiceAgentFactory
 * temporarily puts this factory and the dispenser in front of the stored arguments, instantiates
 * the class, and restores the stored arguments afterwards. The object also keeps a session state
 * serialization code and one initial state loader factory, which may be of the file or URL kind.
 * useInConfig decides which of these two values are written out as configuration.
 */
package com.quarilix.server.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentFactory;

public class NdServiceAgentFactoryFactory extends NdFactory
{
	public NdServiceAgentFactoryFactory() { this((String)null); }
	public NdServiceAgentFactoryFactory(String javaName) { this(javaName, new Object[0]); }
	public NdServiceAgentFactoryFactory(String javaName, Object[] javaMethodArg)
	{
		// A null name falls back to the rules service agent factory class; the argument array is
		// passed through unchanged.
		super(javaName != null ? javaName : "com.quarilix.server.rules.NdRulesServiceAgentFactory", javaMethodArg);
	}
	
	/**
	 * Copies the two fields this class adds; both the loader factory and the serialization code
	 * are shared by reference or value with the original.
	 */
	public NdServiceAgentFactoryFactory(NdServiceAgentFactoryFactory orig)
	{
		super(orig);
		setServiceSessionInitialStateLoaderFactory(orig.getServiceSessionInitialStateLoaderFactory());
		setSessionStateSerializationMethod(orig.getSessionStateSerializationMethod());
	}
	
	public int getSessionStateSerializationMethod()
	{
		return sessionStateSerializationMethod;
	}
	
	public void setSessionStateSerializationMethod(int sessionStateSerializationMethod)
	{
		this.sessionStateSerializationMethod = sessionStateSerializationMethod;
	}

	/**
	 * Only UNSPECIFIED (0) is resolved, to DOTNET (2) when .NET support is enabled and otherwise
	 * to JAVA (1); any other code, such as 1, is returned unchanged.
	 */
	public static int getActualSessionStateSerializationMethod(int sessionStateSerializationMethod)
	{
		int retVal = sessionStateSerializationMethod;
		if (retVal == SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED)
			retVal = NdDotNETLib.isDotNETSupportEnabled()
				? SESSION_STATE_SERIALIZATION_METHOD_DOTNET
				: SESSION_STATE_SERIALIZATION_METHOD_JAVA;
		return retVal;
	}

	public NdServiceSessionInitialStateLoaderFactory getServiceSessionInitialStateLoaderFactory()
	{
		return serviceSessionInitialStateLoaderFactory;
	}
	
	public void setServiceSessionInitialStateLoaderFactory(NdServiceSessionInitialStateLoaderFactory serviceSessionInitialStateLoaderFactory)
	{
		this.serviceSessionInitialStateLoaderFactory = serviceSessionInitialStateLoaderFactory;
	}

	/**
	 * Returns null unless the stored loader factory is of the file kind; the file and URL setters
	 * both write the same single field, so setting one kind replaces the other.
	 */
	public NdServiceSessionInitialStateFileLoaderFactory getServiceSessionInitialStateFileLoaderFactory()
	{
		NdServiceSessionInitialStateFileLoaderFactory retVal = null;
		if (serviceSessionInitialStateLoaderFactory instanceof NdServiceSessionInitialStateFileLoaderFactory)
			retVal = (NdServiceSessionInitialStateFileLoaderFactory)serviceSessionInitialStateLoaderFactory;
		return retVal;
	}
	
	public void setServiceSessionInitialStateFileLoaderFactory(NdServiceSessionInitialStateFileLoaderFactory serviceSessionInitialStateLoaderFactory)
	{
		this.serviceSessionInitialStateLoaderFactory = serviceSessionInitialStateLoaderFactory;
	}

	public NdServiceSessionInitialStateURLLoaderFactory getServiceSessionInitialStateURLLoaderFactory()
	{
		NdServiceSessionInitialStateURLLoaderFactory retVal = null;
		if (serviceSessionInitialStateLoaderFactory instanceof NdServiceSessionInitialStateURLLoaderFactory)
			retVal = (NdServiceSessionInitialStateURLLoaderFactory)serviceSessionInitialStateLoaderFactory;
		return retVal;
	}
	
	public void setServiceSessionInitialStateURLLoaderFactory(NdServiceSessionInitialStateURLLoaderFactory serviceSessionInitialStateLoaderFactory)
	{
		this.serviceSessionInitialStateLoaderFactory = serviceSessionInitialStateLoaderFactory;
	}

	/**
	 * Synchronized because the stored argument array is swapped on this object for the length of
	 * the call; for example, stored arguments {a} become {this, dispenser, a} during newInstance.
	 */
	public synchronized NdServiceAgentFactory newServiceAgentFactory(NdServiceAgentDispenser dispenser)
	{
		Object[] origJavaMethodArg = getJavaMethodArg();
		Object[] newJavaMethodArg = new Object[origJavaMethodArg.length + 2];
		newJavaMethodArg[0] = this;
		newJavaMethodArg[1] = dispenser;
		System.arraycopy(origJavaMethodArg, 0, newJavaMethodArg, 2, origJavaMethodArg.length);
		setJavaMethodArg(newJavaMethodArg);
		NdServiceAgentFactory retVal = null;
		try
		{
	   		retVal = (NdServiceAgentFactory)newInstance();
	   	}
	   	finally
	   	{
	   		// Runs even when newInstance throws, so the stored arguments are never left with the
	   		// two extra entries.
	   		setJavaMethodArg(origJavaMethodArg);
	   	}
		return retVal;
	}
	
	@Override
	public boolean useInConfig(String argName)
	{
		// A file or URL loader factory is reported as not used here; any other loader factory is
		// left to the base class to decide.
		if (argName.equals("serviceSessionInitialStateLoaderFactory"))
		{
			if (serviceSessionInitialStateLoaderFactory instanceof NdServiceSessionInitialStateFileLoaderFactory)
				return false;
			else
				if (serviceSessionInitialStateLoaderFactory instanceof NdServiceSessionInitialStateURLLoaderFactory)
					return false;
			return super.useInConfig(argName);
		} else
			if (argName.equals("sessionStateSerializationMethod"))
			{
				// The serialization code is written out only when it has been set to something
				// other than UNSPECIFIED (0).
				if (sessionStateSerializationMethod == SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED)
					return false;
				else
					return true;
			} else
				return super.useInConfig(argName);
	}

	/**
	 * Starts as UNSPECIFIED, which getActualSessionStateSerializationMethod resolves at use time.
	 */
	private int sessionStateSerializationMethod = SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED;
	private NdServiceSessionInitialStateLoaderFactory serviceSessionInitialStateLoaderFactory;

	public static final int SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED = 0;
	public static final int SESSION_STATE_SERIALIZATION_METHOD_JAVA = 1;
	public static final int SESSION_STATE_SERIALIZATION_METHOD_DOTNET = 2;
}
