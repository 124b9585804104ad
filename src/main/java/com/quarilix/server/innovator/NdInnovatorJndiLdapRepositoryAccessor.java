/*
 * Lazily builds and caches a template manager connected to a JNDI LDAP-based repository. The
 * constructor only stores the connection settings. The first getTemplateManager call turns them
 * into JNDI environment properties, filling in a default context factory and repository class when
 * those settings are null, and then connects a new manager. Later calls return the cached manager.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.template.engine.NdTemplateManager;

import java.util.Hashtable;

public class NdInnovatorJndiLdapRepositoryAccessor implements NdInnovatorRepositoryAccessor {
	
	private String name;
	private String repositoryClass;
	private String initialFactory;
	private String providerUrl;
	private String principal;
	private String credentials;
	private NdTemplateManager templateManager;
	
	public NdInnovatorJndiLdapRepositoryAccessor(NdConfigItem item, String theName, String theRepositoryClass, String theInitialFactory, String theProviderUrl, String thePrincipal, String theCredentials) {
		name = theName;
		repositoryClass = theRepositoryClass;
		initialFactory = theInitialFactory;
		providerUrl = theProviderUrl;
		principal = thePrincipal;
		credentials = theCredentials;
		templateManager = null;
	}

	public String getInnovatorRepositoryAccessorName() {
		return name;
	}

	/**
	 * Synchronized so concurrent first calls cannot each build and connect a manager; the null
	 * check and the assignment happen under the same lock.
	 */
	public synchronized NdTemplateManager getTemplateManager() throws NdServerException {
		if (templateManager == null) {
			Hashtable properties = new Hashtable();

			// Hashtable rejects null values, so principal, credentials, providerUrl and name must
			// all be non-null or put throws NullPointerException.
			properties.put("java.naming.security.principal",principal);
			properties.put("java.naming.security.credentials",credentials);
			
			if (initialFactory == null) {
				properties.put("java.naming.factory.initial","com.sun.jndi.ldap.LdapCtxFactory");
			} else {
				properties.put("java.naming.factory.initial",initialFactory);
			}

			properties.put("java.naming.provider.url",providerUrl);
			
			if (repositoryClass == null) {
				properties.put("com.quarilix.repository.base.repositoryclass","com.quarilix.repository.jndi.NdJndiLdapRepository");
			} else {
				properties.put("com.quarilix.repository.base.repositoryclass",repositoryClass);
			}
			
			properties.put("com.quarilix.repository.jndi.repositorytype","attribute-based");
			properties.put("com.quarilix.repository.base.repositoryname",name);
			
			try {
				NdTemplateManager theTemplateManager = new NdTemplateManager();

				theTemplateManager.connectToRepository(properties, 0);
				
				// Cached only after connectToRepository succeeds, so a failed connect leaves the
				// field null and the next call tries again.
				templateManager = theTemplateManager;
			} catch (NdRepositoryException e) {
				throw new NdServerException(e);
			}
		}
		return templateManager;
	}
}
