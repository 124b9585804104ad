/*
 * Keeps four path strings for a project and moves them to and from the project's repository entry
 * attributes, each under a fixed "dmp." key. The project constructor loads them by matching the
 * returned attributes against those keys, and saveAttributes writes all four back in one
 * setEntryAttributes call, storing a null or empty path as a null value. Static helpers build the
 * three default path attributes, or read and write only the uploaded sub project path, without
 * needing an instance.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

/**
 * Holds the deployment manager path attributes of a project and loads them
 * from, or stores them as, repository entry attributes of that project.
 */
public class DmpPathAttributes
{
	/**
	 * Leaves all four paths null until the setters or saveAttributes' counterpart loading are
	 * used.
	 */
	public DmpPathAttributes()
	{}
	
	public DmpPathAttributes(NdPromProject p) throws NdRomException
	{
		loadAttributes(p);			
	}
	
	private void loadAttributes(NdPromProject p) throws NdRomException
	{
		// Attributes are matched by id, not by position, so the order and count returned do not
		// matter; a key the project lacks leaves its field unchanged, and a repeated id lets the
		// last one win.
		NdRepositoryEntryAttribute[] pathAttrs = p.getEntryAttributes(ATTRIBUTE_KEYS);
		for (int i = 0; i < pathAttrs.length; i++)
		{
			if (DEFAULT_RSD_PATH_KEY.equals(pathAttrs[i].getAttbId()))
				defaultRsdPath = pathAttrs[i].getAttbValue();
			else if (DEFAULT_DD_PATH_KEY.equals(pathAttrs[i].getAttbId()))
				defaultDdPath = pathAttrs[i].getAttbValue();							
			else if (DEFAULT_SD_PATH_KEY.equals(pathAttrs[i].getAttbId()))
				defaultSdPath = pathAttrs[i].getAttbValue();	
			else if (UPLOADED_SUB_PROJECT_PATH_KEY.equals(pathAttrs[i].getAttbId()))
				uploadedSubProjectPath = pathAttrs[i].getAttbValue();
		}
	}
	
	/**
	 * Fills slots 0, 1 and 2 in the fixed order RSD, DD, SD and returns the next free index, 3, so
	 * a caller can append more attributes; the array must have at least three slots.
	 */
	private static int fillDefaultAttributes(NdRepositoryEntryAttribute[] attributes, String rsdPath, String ddPath, String sdPath)
	{
		int index = 0;
		// A null or empty path is stored with a null value
		if (rsdPath != null && rsdPath.length() > 0)
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_RSD_PATH_KEY, rsdPath);
		else
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_RSD_PATH_KEY, null);
		++index;
		
		if (ddPath != null && ddPath.length() > 0)
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_DD_PATH_KEY, ddPath);
		else
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_DD_PATH_KEY, null);
		++index;
		
		if (sdPath != null && sdPath.length() > 0)
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_SD_PATH_KEY, sdPath);
		else
			attributes[index] = new NdRepositoryEntryAttribute(DEFAULT_SD_PATH_KEY, null);
		++index;
		
		return index;
	}
	
	private static NdRepositoryEntryAttribute uploadedSubProjectAttribute(String uploadedSubProjectPath)
	{
		NdRepositoryEntryAttribute attr;
		// A null or empty path is stored with a null value
		if (uploadedSubProjectPath != null && uploadedSubProjectPath.length() > 0)
			attr = new NdRepositoryEntryAttribute(UPLOADED_SUB_PROJECT_PATH_KEY, uploadedSubProjectPath);
		else
			attr = new NdRepositoryEntryAttribute(UPLOADED_SUB_PROJECT_PATH_KEY, null);

		return attr;
	}
	
	public static NdRepositoryEntryAttribute[] createDefaultAttributes(String rsdPath, String ddPath, String sdPath)
	{
		// Sized exactly 3, so the result holds only the default paths and no uploaded sub project
		// path attribute.
		NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[3];
		fillDefaultAttributes(attributes, rsdPath, ddPath, sdPath);
		
		return attributes;
	}

	public static String fetchUploadedSubProjectPath(NdPromProject p) throws NdRomException
	{
		// returns the uploaded sub project path, or null if the project has none
		NdRepositoryEntryAttribute[] pathAttrs = p.getEntryAttributes(new String[] {UPLOADED_SUB_PROJECT_PATH_KEY});
		String path;
		// Only one key is requested, so just element 0 is read; an empty result yields null.
		if (pathAttrs.length > 0)
			path = pathAttrs[0].getAttbValue();
		else
			path = null;
		
		return path;
	}
	
	public static void storeUploadedSubProjectPath(NdPromProject p, String path) throws NdRomException
	{
		// stores the uploaded sub project path as an entry attribute of the project
		NdRepositoryEntryAttribute attr = uploadedSubProjectAttribute(path);
		p.setEntryAttributes(new NdRepositoryEntryAttribute[] {attr});
	}
	
	public void saveAttributes(NdPromProject p) throws NdRomException
	{
		int index = 0;
		// Sized from ATTRIBUTE_KEYS, four slots: fillDefaultAttributes fills 0 to 2 and returns 3,
		// and slot 3 takes the uploaded path, so a key added to ATTRIBUTE_KEYS needs its own slot
		// filled here or that element stays null.
		NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[ATTRIBUTE_KEYS.length];
		index = fillDefaultAttributes(attributes, defaultRsdPath, defaultDdPath, defaultSdPath);
		
        attributes[index] = uploadedSubProjectAttribute(uploadedSubProjectPath);
		++index;
		p.setEntryAttributes(attributes);		
	}
	
	public String getDefaultRsdPath() 
	{
		return defaultRsdPath;
	}

	public void setDefaultRsdPath(String defaultRsdPath) 
	{
		this.defaultRsdPath = defaultRsdPath;
	}

	public String getDefaultDdPath() 
	{
		return defaultDdPath;
	}

	public void setDefaultDdPath(String defaultDdPath) 
	{
		this.defaultDdPath = defaultDdPath;
	}

	public String getDefaultSdPath() 
	{
		return defaultSdPath;
	}

	public void setDefaultSdPath(String defaultSdPath) 
	{
		this.defaultSdPath = defaultSdPath;
	}

	public String getUploadedSubProjectPath() 
	{
		return uploadedSubProjectPath;
	}

	public void setUploadedSubProjectPath(String uploadedSubProjectPath) 
	{
		this.uploadedSubProjectPath = uploadedSubProjectPath;
	}



	/**
	 * An empty string set here stays empty in memory but is saved as a null value.
	 */
	private String defaultRsdPath;
	private String defaultDdPath;
	private String defaultSdPath;	
	private String uploadedSubProjectPath;

	private static final String DEFAULT_RSD_PATH_KEY = "dmp.defaultRSDPath";
	private static final String DEFAULT_DD_PATH_KEY = "dmp.defaultDDPath";
	private static final String DEFAULT_SD_PATH_KEY = "dmp.defaultSDPath";
	private static final String UPLOADED_SUB_PROJECT_PATH_KEY = "dmp.uploadedSubProjectPath";
	
	/**
	 * Serves both as the lookup list for loading and as the size of the save array; its first
	 * three keys match the order fillDefaultAttributes writes.
	 */
	private static final String[] ATTRIBUTE_KEYS = new String[] {DEFAULT_RSD_PATH_KEY, DEFAULT_DD_PATH_KEY, DEFAULT_SD_PATH_KEY, UPLOADED_SUB_PROJECT_PATH_KEY};
}
