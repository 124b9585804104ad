/*
 * Lazily builds and caches a template manager connected to a repository described by a base
 * location, repository name and repository class. The first getTemplateManager call creates and
 * connects the manager, and later calls return the cached one.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.template.engine.NdTemplateManager;

import java.util.Hashtable;

public class NdInnovatorUrlRepositoryAccessor implements NdInnovatorRepositoryAccessor {
	
	private String name;
	private String repositoryClass;
	private String baseLocation;
	private String repositoryName;
	private NdTemplateManager templateManager;
	
	public NdInnovatorUrlRepositoryAccessor(NdConfigItem item, String theName, String theRepositoryClass, String theBaseLocation, String theRepositoryName) {
		name = theName;
		repositoryClass = theRepositoryClass;
		baseLocation = theBaseLocation;
		repositoryName = theRepositoryName;
	}
	
	/**
	 * Delegates with an empty string as the accessor name.
	 */
	public NdInnovatorUrlRepositoryAccessor(NdConfigItem item, String theRepositoryClass, String theBaseLocation, String theRepositoryName) {
		this(item, "", theRepositoryClass, theBaseLocation, theRepositoryName);
	}

	public String getInnovatorRepositoryAccessorName() {
		return name;
	}

	/**
	 * Synchronized so the check, connect and caching happen once even with concurrent callers; a
	 * failed connect caches nothing, so a later call retries.
	 */
	public synchronized NdTemplateManager getTemplateManager() throws NdServerException {
		if (templateManager == null) {
			Hashtable properties = new Hashtable();

			// No defaults are applied here, and Hashtable rejects nulls, so all three settings
			// must be non-null.
			properties.put("com.quarilix.repository.file.baselocation",baseLocation);
			properties.put("com.quarilix.repository.base.repositoryname",repositoryName);
			properties.put("com.quarilix.repository.base.repositoryclass",repositoryClass);
			
			try {
				NdTemplateManager theTemplateManager = new NdTemplateManager();

				theTemplateManager.connectToRepository(properties, 0);
				
				templateManager = theTemplateManager;
			} catch (NdRepositoryException e) {
				throw new NdServerException(e);
			}
		}
		return templateManager;
	}
}
