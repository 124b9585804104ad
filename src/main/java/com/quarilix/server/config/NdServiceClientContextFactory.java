/*
 * Describes how to build a service client context, using the local client context class when no
 * name is given. newServiceClientContext temporarily puts this factory and the user name in front
 * of the stored constructor arguments. The object also keeps entry point configs both as an array
 * and as a Hashtable index by entry point id. Both setters keep the two in step and reject
 * duplicate ids without changing either one.
 */
package com.quarilix.server.config;

import com.quarilix.server.base.NdServiceClientContext;

import java.util.Hashtable;

public class NdServiceClientContextFactory extends NdFactory
{
	public NdServiceClientContextFactory() { this((String)null); }
	public NdServiceClientContextFactory(String javaName) { this(javaName, new Object[0]); }
	public NdServiceClientContextFactory(String javaName, Object[] javaMethodArg)
	{
		super(javaName != null ? javaName : "com.quarilix.server.local.NdLocalServiceClientContext", javaMethodArg);
	}

	public NdServiceClientContextFactory(NdServiceClientContextFactory orig)
	{
		super(orig);
	}

	public synchronized NdServiceClientContext newServiceClientContext(String userName)
	{
		Object[] origJavaMethodArg = getJavaMethodArg();
		Object[] newJavaMethodArg = new Object[origJavaMethodArg.length + 2];
		// For example, stored arguments {a} become {this, userName, a} during newInstance and are
		// restored in the finally block.
		newJavaMethodArg[0] = this;
		newJavaMethodArg[1] = userName;
		System.arraycopy(origJavaMethodArg, 0, newJavaMethodArg, 2, origJavaMethodArg.length);
		setJavaMethodArg(newJavaMethodArg);
		NdServiceClientContext retVal = null;
		try
		{
	   		retVal = (NdServiceClientContext)newInstance();
		}
	   	finally
	   	{
	   		setJavaMethodArg(origJavaMethodArg);
	   	}
		return retVal;
	}

    private void unregisterEntryPoint(NdServiceEntryPointConfig serviceEntryPointConfig)
    {
    	String entryPointId = serviceEntryPointConfig.getEntryPointId();
    	entryPointConfigsById.remove(entryPointId);
    }

	private void registerEntryPoint(NdServiceEntryPointConfig serviceEntryPointConfig)
    {
    	String entryPointId = serviceEntryPointConfig.getEntryPointId();
		// A duplicate id is rejected before anything is stored, so the index is left unchanged.
		if (entryPointConfigsById.containsKey(entryPointId))
			throw new IllegalArgumentException(NdStrings.formatWithArg("DuplicateEntryPointID", entryPointId));
		entryPointConfigsById.put(entryPointId, serviceEntryPointConfig);
    }

	public void setServiceEntryPointConfig(int index, NdServiceEntryPointConfig serviceEntryPointConfig)
	{
		// Removes the old id first, so replacing a config with one that has the same id succeeds.
		NdServiceEntryPointConfig oldConfig = serviceEntryPointConfigs[index];
		unregisterEntryPoint(oldConfig);
		try
		{
			registerEntryPoint(serviceEntryPointConfig);
		}
		catch (IllegalArgumentException e)
		{
			// If the new id is already taken by another slot, the old entry is put back and the
			// slot is left as it was.
			entryPointConfigsById.put(oldConfig.getEntryPointId(), oldConfig);
			throw e;
		}
		// The slot is written only after the index accepts the new id, keeping the array and the
		// index consistent.
		serviceEntryPointConfigs[index] = serviceEntryPointConfig;
	}

	public NdServiceEntryPointConfig getServiceEntryPointConfig(int index) { return serviceEntryPointConfigs[index]; }
	public void setServiceEntryPointConfig(NdServiceEntryPointConfig[] serviceEntryPointConfigs)
	{
		// Builds a fresh index; for example, ids {A, B, A} fail on the third entry, the previous
		// index is restored, and the array keeps its old value.
		Hashtable oldConfigsById = entryPointConfigsById;
		entryPointConfigsById = new Hashtable();
		try
		{
			for (int i = 0; i < serviceEntryPointConfigs.length; ++i)
				registerEntryPoint(serviceEntryPointConfigs[i]);
		}
		catch (RuntimeException e)
		{
			entryPointConfigsById = oldConfigsById;
			throw e;
		}
		// The array is stored only after every id has been registered.
		this.serviceEntryPointConfigs = serviceEntryPointConfigs;
	}
	public NdServiceEntryPointConfig[] getServiceEntryPointConfig() { return serviceEntryPointConfigs; }

	public NdServiceEntryPointConfig getServiceEntryPointConfigById(String entryPointId)
	{
		return (NdServiceEntryPointConfig)entryPointConfigsById.get(entryPointId);
	}

    private NdServiceEntryPointConfig[] serviceEntryPointConfigs;
    /**
     * Starts empty, so lookups by id return null until configs are set.
     */
    private Hashtable entryPointConfigsById = new Hashtable();
}
