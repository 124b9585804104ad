/*
 * A configuration item that holds one code generator option factory. readResource fills this
 * object from a dynamic object through the shared default server config loader. writeResource
 * builds a dynamic object from it through a server config writer. Each reflection or class-loading
 * failure is rethrown as an unchecked NdServerRuntimeException. useInConfig returns true for every
 * property.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdServiceCodeGeneratorConfig implements Serializable, NdConfigItem
{
	public NdServiceCodeGeneratorConfig() {}
	
	public NdServiceCodeGeneratorConfig(NdCodeGeneratorOptionFactory codeGeneratorOptionFactory)
	{
		this.codeGeneratorOptionFactory = codeGeneratorOptionFactory;
	}

	public void readResource(NdDynObjObject dynObject)
	{
		// Uses the shared default loader, so this read is not tied to any class loading context.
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
    	// getDefaultServerConfigWriter returns a new writer on each call, so no writer state is
    	// shared between calls.
    	try { retVal = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this); }
    	catch (InvocationTargetException e) { throw new NdServerRuntimeException(e); }
    	catch (IllegalAccessException e) { throw new NdServerRuntimeException(e); }
    	catch (InstantiationException e) { throw new NdServerRuntimeException(e); }
    	catch (IntrospectionException e) { throw new NdServerRuntimeException(e); }
    	catch (ClassNotFoundException e) { throw new NdServerRuntimeException(e); }
    	return retVal;
    }

    /**
     * Every property name is accepted, so the option factory is always included when written.
     */
    public boolean useInConfig(String argName) { return true; }

    public void setCodeGeneratorOptionFactory(NdCodeGeneratorOptionFactory codeGeneratorOptionFactory)
    { this.codeGeneratorOptionFactory = codeGeneratorOptionFactory; }
    public NdCodeGeneratorOptionFactory getCodeGeneratorOptionFactory() { return codeGeneratorOptionFactory; }

	private NdCodeGeneratorOptionFactory codeGeneratorOptionFactory;
}
