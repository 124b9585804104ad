/*
 * Holds one old-to-new folder name pair as a config item. readResource fills it from a
 * dynamic-object node by handing itself to the shared default vendor folder mapping loader.
 * Checked reflection and class-loading exceptions from that loader are rethrown wrapped in
 * NdWrappedRuntimeException. writeResource returns null, and useInConfig accepts every selector.
 */
package com.quarilix.server.qdeployer.vendormapping;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdFolderMapping implements NdDynObjConfigItem {

	private String oldName;
	private String newName;
	
	public String getOldName() {
		return this.oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}
	
	public String getNewName() {
		return this.newName;
	}
	
	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void readResource(NdDynObjObject dynObjObj) {
		try { 
        	// Uses the no-context default loader, so every mapping read here goes through the one
        	// lazily created shared instance.
        	NdVendorFolderMappingConfigLoader.getDefaultVendorFolderMappingConfigLoader().readResource(this,dynObjObj);
		} catch (InvocationTargetException ite) { throw new NdWrappedRuntimeException(ite); }
		  catch (IllegalAccessException iae) { throw new NdWrappedRuntimeException(iae); }
		  catch (InstantiationException ie) { throw new NdWrappedRuntimeException(ie); }
		  catch (IntrospectionException ie) { throw new NdWrappedRuntimeException(ie); }
		  catch (ClassNotFoundException ce) { throw new NdWrappedRuntimeException(ce); }
		 
	}

	@Override
	public NdDynObjObject writeResource() {
		return null;
	}

	public boolean useInConfig(String configSelector) {
		return true;
	}

}
