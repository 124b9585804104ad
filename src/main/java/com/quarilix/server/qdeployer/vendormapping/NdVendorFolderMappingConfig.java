/*
 * Root config item holding the array of folder mappings. readResource passes this object to the
 * default vendor folder mapping loader, which fills it from a dynamic-object node, and rethrows
 * that loader's checked exceptions wrapped in NdWrappedRuntimeException. The indexed accessors
 * read or replace single elements but never grow or create the array.
 */
package com.quarilix.server.qdeployer.vendormapping;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdVendorFolderMappingConfig implements NdDynObjConfigItem {
	
	private NdFolderMapping[] folderMapping;
	
	public NdFolderMapping[] getFolderMapping() { return this.folderMapping; }
	
	public void setFolderMapping(NdFolderMapping[] folderMapping) { this.folderMapping = folderMapping; } 

    /**
     * Returns null when the array is unset or the index is at or past its length; for example,
     * with a 2-element array, index 2 gives null.
     */
    public NdFolderMapping getFolderMapping(int index) {
        if (folderMapping != null) {
            if (folderMapping.length > index) {
                return folderMapping[index];
            }
       }
        return null;
    }

    /**
     * Unlike the indexed getter, an unset array or an out-of-range index throws a RuntimeException
     * with the MappingArrayNotSet message. The array-taking setter must therefore be called first,
     * with a long enough array.
     */
    public void setFolderMapping(int index, NdFolderMapping elem) {
        if (folderMapping != null) {
            if (folderMapping.length > index) {
                folderMapping[index] = elem;
                return;
            }
        }
        throw new RuntimeException(NdStrings.getString("MappingArrayNotSet"));
    }
    
    public void readResource(NdDynObjObject dynObjObj) {
		try { 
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
