/*
 * Base of the deployer sub-configs shown here: it converts itself to and from the dynamic-object
 * form by delegating to the shared loader and a new writer. Their checked reflection and
 * introspection exceptions are rewrapped as NdServerRuntimeException. It also carries the target
 * language, fixed per instance when constructed.
 */
package com.quarilix.server.qdeployer.subconfig;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdQDeployerSubConfig implements NdDynObjConfigItem {
    /**
     * Accepts every implementation name, so the sub-config is always included.
     */
    public boolean useInConfig(String implementationName) {
        return(true);
    }
    
    public void readResource(NdDynObjObject inResource) {
        try {
            // This call may be the one that creates the singleton loader, which then keeps the
            // default tag prefix for all later callers.
            NdQDeployerSubConfigLoader.getDefaultQDeployerSubConfigLoader().readResource(this, inResource);
        } catch(InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch(IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch(InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch(IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch(ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }
    }

    @Override
    public NdDynObjObject writeResource() {
        NdDynObjObject outResource=null;

        try {
            outResource = NdQDeployerSubConfigWriter.getDefaultQDeployerSubConfigWriter().writeResource(this);
        } catch(InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch(IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch(InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch(IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch(ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }

        return(outResource);
    }

	public String getTargetLanguage() {
		return targetLanguage;
	}

	public void setTargetLanguage(String targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	/**
	 * Evaluated once per object at construction: "Java" unless .NET support is enabled, then "C#";
	 * a later change to that setting does not affect existing objects.
	 */
	private String targetLanguage =
		(!NdDotNETLib.isDotNETSupportEnabled()) ? "Java" : "C#";
}
