/*
 * Abstract base for configuration items identified by an entry point id that can never be null.
 * readResource and writeResource go through the default server config loader and a server config
 * writer. Their checked reflection and class-loading failures are rethrown as
 * NdServerRuntimeException.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public abstract class NdServiceEntryPointConfig implements Serializable, NdConfigItem
{
	protected NdServiceEntryPointConfig(String entryPointId)
	{
		// Goes through the setter so that the null check also applies at construction.
		this.setEntryPointId(entryPointId);
	}

	public void setEntryPointId(String entryPointId)
	{
		// Only null is rejected; any other string, including an empty one, is accepted as it is.
		if (entryPointId == null)
			throw new IllegalArgumentException(NdStrings.getString("ServiceEntryPointIdCannotBeNull"));
		this.entryPointId = entryPointId;
	}

	public String getEntryPointId()
	{
		return entryPointId;
	}

	public void readResource(NdDynObjObject dynObject)
	{
		// Uses the shared default loader, with no class loading context.
		try { NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, dynObject); }
    	catch (InvocationTargetException e) { throw new NdServerRuntimeException(e); }
    	catch (IllegalAccessException e) { throw new NdServerRuntimeException(e); }
    	catch (InstantiationException e) { throw new NdServerRuntimeException(e); }
    	catch (IntrospectionException e) { throw new NdServerRuntimeException(e); }
    	catch (ClassNotFoundException e) { throw new NdServerRuntimeException(e); }
	}

    @Override
    public NdDynObjObject writeResource()
    {
    	NdDynObjObject retVal = null;
    	try { retVal = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this); }
    	catch (InvocationTargetException e) { throw new NdServerRuntimeException(e); }
    	catch (IllegalAccessException e) { throw new NdServerRuntimeException(e); }
    	catch (InstantiationException e) { throw new NdServerRuntimeException(e); }
    	catch (IntrospectionException e) { throw new NdServerRuntimeException(e); }
    	catch (ClassNotFoundException e) { throw new NdServerRuntimeException(e); }
    	return retVal;
    }

    /**
     * Every property name is accepted, so the entry point id is always written out.
     */
    public boolean useInConfig(String argName) { return true; }

    private String entryPointId;
}
