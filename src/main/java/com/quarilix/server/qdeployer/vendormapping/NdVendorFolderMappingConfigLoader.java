/*
 * Reads an XML file into a dynamic-object model and builds the vendor folder mapping config tree
 * from it. It uses a tag-to-class table that maps the VendorFolderMappingConfig and FolderMapping
 * tags to their classes. The constructor adds this package's class-name prefix to the inherited
 * search prefixes. load then finds the root object and creates it through the base loader. One
 * loader for the null context is created lazily and shared, while each non-null context gets a
 * fresh loader.
 */
package com.quarilix.server.qdeployer.vendormapping;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdVendorFolderMappingConfigLoader extends NdDynObjConfigLoader {

    /* 
     * Description of Tags, built into mapping of tags to classnames:
     * 
     *      Tag                     Class
     *  VendorFolderMappingConfig  NdVendorFolderMappingConfig     Root
     *      FolderMapping          NdFolderMapping
     */
    
    private static final Hashtable tagToClassName;
    private static final Hashtable classNameOverrides;
    
    static {
        tagToClassName = NdDynObjConfigLoader.createTagToClassNameTable
        (
            new String[][] 
            {
            { "com.quarilix.server.qdeployer.vendormapping.NdVendorFolderMappingConfig" , "VendorFolderMappingConfig" },
            { "com.quarilix.server.qdeployer.vendormapping.NdFolderMapping" , "FolderMapping" }
            }
        );
      
        // No class-name overrides; the null is passed on to setClassSearchPrefixes together with
        // the tag table.
        classNameOverrides = null;
    }
    
    protected NdVendorFolderMappingConfigLoader() { this(null); } 
    protected NdVendorFolderMappingConfigLoader(NdClassLoadingContext ctxt) {
        super(ctxt);
        // Copies the inherited prefixes and adds this package's prefix as the last entry, so two
        // inherited prefixes give a three-entry array ending with it.
        String[] oldPrefixes = getClassSearchPrefixes();
        String vendorFolderMappingClassSearchPrefix = "com.quarilix.server.qdeployer.vendormapping.Nd";
        
        String[] newPrefixes = new String[oldPrefixes.length + 1];
        System.arraycopy(oldPrefixes, 0, newPrefixes, 0, oldPrefixes.length);
        newPrefixes[oldPrefixes.length] = vendorFolderMappingClassSearchPrefix;
        
        setClassSearchPrefixes(newPrefixes, tagToClassName, classNameOverrides);
    } 
    /**
     * Synchronized on the loader, so concurrent loads through the shared default loader run one at
     * a time.
     */
    public synchronized NdVendorFolderMappingConfig load(String filePath) {
    	  NdDynObjModel model = null;
          try {
        	  model = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(filePath);
          } catch (NdDynObjModelXMLException e) {
          	// XML parse failures come back unchecked, wrapped in NdWrappedRuntimeException.
          	throw new NdWrappedRuntimeException(e);
          }
          NdVendorFolderMappingConfig vendorFolderMappingConfig = null;
          
    	  try {
    	        NdDynObjObject objects[] = model.getDynObjObjects();
    	        for(int i=0;i<objects.length;i++) {
    	        	// Matches on the suffix of the dynamic-object class name and stops at the
    	        	// first hit. If no top-level object matches, load returns null instead of
    	        	// throwing.
    	        	if(objects[i].getDynObjClass().getName().endsWith("VendorFolderMappingConfig")) {
            	        vendorFolderMappingConfig = (NdVendorFolderMappingConfig)create(objects[i]);
            	        break;
    	        	}
    	        }
    	} catch (InvocationTargetException ite) { throw new NdWrappedRuntimeException(ite); }
    	  catch (IllegalAccessException iae)    { throw new NdWrappedRuntimeException(iae); }
    	  catch (InstantiationException ie)     { throw new NdWrappedRuntimeException(ie); }
    	  catch (IntrospectionException ie)     { throw new NdWrappedRuntimeException(ie); }
    	  catch (ClassNotFoundException ce)     { throw new NdWrappedRuntimeException(ce); }	
		return vendorFolderMappingConfig;
    	
    }
    
    private static NdVendorFolderMappingConfigLoader defaultLoader; 
    public static NdVendorFolderMappingConfigLoader getDefaultVendorFolderMappingConfigLoader() { return getDefaultVendorFolderMappingConfigLoader (null); } 
    public static NdVendorFolderMappingConfigLoader getDefaultVendorFolderMappingConfigLoader(NdClassLoadingContext ctxt) {
        // Only the null context is cached. Checking and creating inside the class lock means
        // concurrent first calls still share a single instance.
        if (ctxt == null) {
            synchronized (NdVendorFolderMappingConfigLoader.class) {
                if (defaultLoader == null) {
                    defaultLoader = new NdVendorFolderMappingConfigLoader();
                }
                return defaultLoader;
            }
        } else {
            // A non-null context is never cached, so each call builds and configures a new loader.
            return new NdVendorFolderMappingConfigLoader(ctxt);
        }
    } 

}
