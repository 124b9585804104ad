/*
 * Opens a repository connection, finds the project entry at a given location, wraps it as a PROM
 * project with class loading set up, and then reads a rule service definition from an .RSD entry
 * inside that project. connectToRepository fills the connection manager, root directory, schema
 * support and project fields, so it must run before getPromProject or lookupRuleServiceDefinition,
 * and disconnect closes the connection afterwards. Failures in the lookup steps surface as
 * IllegalArgumentException naming the bad location argument.
 */
package com.quarilix.server.util;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2SupportLibrary;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * A locator of .RSD artifacts inside PROM (project object model) projects.
 * 
 */
public class NdRsdLocator {

	/**
	 * Cast to NdWorkspaceConnection in connectToRepository; any other type throws
	 * ClassCastException there, before the try block, so no disconnect is attempted.
	 */
	private NdRepositoryConnection repositoryConnection;
	/**
	 * Null until connectToRepository runs, so getPromProject and disconnect throw
	 * NullPointerException if called first.
	 */
	private NdRomConnectionManager connectionManager;
	private NdRomDirectory rootDirectory;
	/**
	 * Built from the connection's schema manager and used later to read an item's subtype.
	 */
	private NdRomSchemaSupport schemaSupport;
	private NdLocation promProjectLocation;
	private NdLocation rsdLocation;
	/**
	 * Stays null until connectToRepository succeeds; lookupRuleServiceDefinition then fails with
	 * its IllegalArgumentException.
	 */
	private NdPromProject promProject;
	
	/**
	 * Builds the object for locating a .RSD artifact holding the rule service settings.
	 * 
	 * @param repositoryConnection the repository connection.
	 * @param promProjectLocation the location of the PROM (project object model) project.
	 * @param rsdLocation the location of the .RSD artifact inside the PROM project.
	 */
	public NdRsdLocator(NdRepositoryConnection repositoryConnection
			, NdLocation promProjectLocation, NdLocation rsdLocation) {
		this.repositoryConnection = repositoryConnection;
		this.promProjectLocation = promProjectLocation;
		this.rsdLocation = rsdLocation;
	}

	/**
	 * Uses the loader that loaded the project's class as the fallback and lets the support library
	 * choose the context loader for the current thread; its checked exception is rethrown
	 * unchecked so callers need not declare it.
	 */
	private ClassLoader resolveClassLoader(NdPromProject promProject) {
		Class promProjectClass = promProject.getClass();
		ClassLoader defaultClassLoader = promProjectClass.getClassLoader(); 
		
		try
		{
			return Java2SupportLibrary.getInstance().getContextClassLoader(Thread.currentThread(), defaultClassLoader);
		}
		catch (NdJava2SupportException E)
		{
			throw new NdWrappedRuntimeException(E);
		}
	}

	/**
	 * With .NET support on, creation counts as allowed without asking the security manager;
	 * otherwise it is allowed when no security manager is installed or checkCreateClassLoader
	 * passes, and refused on SecurityException.
	 */
	private boolean isClassLoaderCreationAllowed() {
		boolean result;
		
		if (NdDotNETLib.isDotNETSupportEnabled())
			{ result = true; }
		else
			{
			try
			{
				SecurityManager securityManager = System.getSecurityManager();
				if (securityManager != null)
					{ securityManager.checkCreateClassLoader(); }
				
				result = true;
			}
			catch (SecurityException SE)
			{
				result = false;
			}
			}
		
		return result;
		}
	
	/**
	 * When class loader creation is allowed, an extensible context is installed through the
	 * project utility, with null passed in place of a context if no loader was resolved; otherwise
	 * a plain context is set directly on the template manager's provider context.
	 */
	private void configureClassLoading(NdPromProject promProject) {
		ClassLoader classLoader = resolveClassLoader(promProject);
		
		if (isClassLoaderCreationAllowed())
		{
			NdDefaultClassLoadingContext classLoadingContext;
			if (classLoader != null)
			{
				classLoadingContext = new NdDefaultClassLoadingContext(classLoader);
			}
			else
			{
				classLoadingContext = null;
			}

			NdPromProjectUtil.installExtensibleClassLoadingContext(promProject, classLoadingContext);
		}
		else
		{
			NdDefaultClassLoadingContext classLoadingContext
				= new NdDefaultClassLoadingContext(classLoader);
			
			promProject.getTemplateManager().getProviderContext().setClassLoadingContext(classLoadingContext);
		}
	}

	/**
	 * Uses the project factory of the connected context, so connectionManager must already be
	 * connected.
	 */
	private NdPromProject createPromProject(NdRomProject romProject) throws NdRomException {
		NdPromProject promProject = connectionManager.getConnectionContext().getProjectFactory().createProject(romProject);
		configureClassLoading(promProject);
		return promProject;
	}

	/**
	 * Connects to the repository and fetches the PROM (project object model) project.
	 */
	public void connectToRepository() throws NdRomException {
		// Locking on the manager class serializes creating and connecting managers across every
		// locator sharing that class.
		synchronized (NdRomConnectionManager.class) {
			
			connectionManager = NdRomFactory.newRepositoryConnectionManager((NdWorkspaceConnection)repositoryConnection);
			connectionManager.connect();
			NdRomConnectionContext connectionContext = connectionManager.getConnectionContext();
			this.rootDirectory = connectionContext.getRoot();
			NdRomSchemaManager schemaManager = connectionContext.getSchemaManager();
			this.schemaSupport = new NdRomSchemaSupport(schemaManager);
			
			}
		
		try
		{
			NdRomEntry projectEntry = null;
			// Locking on the root directory serializes lookups by other code that locks the same
			// directory object.
			synchronized (this.rootDirectory) {
				projectEntry = this.rootDirectory.lookupEntry(promProjectLocation);
			}

			// A missing entry or one that is not a project is rejected; the catch below also takes
			// this exception, so the connection is closed before it is rethrown.
			if ((projectEntry == null) || !(projectEntry instanceof NdRomProject))
				{ throw new IllegalArgumentException("Wrong 'promProjectLocation' argument."); }
			
			this.promProject = createPromProject((NdRomProject)projectEntry);
			
			}
		catch (Exception E)
		{
			// A failed disconnect is attached as suppressed so the original failure stays the
			// primary one.
			try { connectionManager.disconnect(); } catch (NdRomException DE) { E.addSuppressed(DE); }
			throw new IllegalArgumentException("Wrong 'promProjectLocation' argument.", E);
		}
		}

	/**
	 * Returns the fetched PROM (project object model) project.
	 */
	public NdPromProject getPromProject() {
		// Needs connectToRepository to have run; before that connectionManager is null.
		NdBaseObject.advAssert(this.connectionManager.getConnectionContext() != null);
		
		return this.promProject;
	}

	/**
	 * Looks up the .RSD artifact and loads the rule service definition it stores.
	 */
	public NdRuleServiceDefinition lookupRuleServiceDefinition(NdDeploymentEnvironmentMgr env) {
		// Every failure here ends in the one IllegalArgumentException at the bottom, with no cause
		// attached: an absent entry, an entry that is not an item, a different subtype, non-XML
		// content, a load failure or a null project before connecting.
		try
		{
			NdPromEntry entry = this.promProject.lookupEntry(this.rsdLocation);
			if (entry != null)
			{
				NdPromItem item = (NdPromItem)entry;

				// only items of the rule service definition subtype are accepted
				if (schemaSupport.getSubType(item) == 43)
				{
					NdPromItemContent content = item.getItemContent();
					if (content instanceof NdPromXmlEntity)
					{
						NdPromXmlEntity xmlEntity = (NdPromXmlEntity)content;
					
						 // A loaded definition of another type fails this cast, and that
						 // ClassCastException also becomes the IllegalArgumentException below.
						 return (NdRuleServiceDefinition)(new NdConfigDefinitionLoader(env))
							.loadConfigDefinition(xmlEntity);
					}
				}
			}
		}
		catch (Exception E)
		{}
		
		throw new IllegalArgumentException("Wrong 'rsdLocation' argument.");
	}

	/**
	 * Disconnects from the repository.
	 */
	public void disconnect() throws NdRomException {
		this.connectionManager.disconnect();
	}
}
