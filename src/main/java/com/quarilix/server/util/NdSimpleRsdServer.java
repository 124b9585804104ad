package com.quarilix.server.util;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.NdDeploymentSession;
import com.quarilix.server.deploygen.definitions.NdConfigDefinitionFactory;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingOptions;
import com.quarilix.server.deploygen.definitions.NdRemoteDebuggingSystemOptions;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

/**
 * A simple facade to a stateless server deployment built from a .RSD artifact.
 * 
 */
public class NdSimpleRsdServer {

	/**
	 * A simple options-holder class for configuring a remote debugging session with the server.
	 */
	public static class SimpleRemoteDebuggingOptions {
		/** The connection to use when creating deployment model. */
		public String connectionName;
		/** Host name. */
		public String host;
		/** Port number. */
		public int port;

		/** Constructor. */
		public SimpleRemoteDebuggingOptions() {
			super();
			// -1 marks the port as unset, and buildDefaultsContext only applies values above -1. A
			// null host is likewise left unapplied.
			this.port = -1;
		}

	}

	private NdRsdLocator rsdLocator;
	private NdStatelessServer server;
	private boolean remoteDebuggingEnabled;
	/**
	 * Must be non-null and carry a non-null connectionName even when remote debugging is disabled,
	 * because buildDefaultsContext asserts it unconditionally.
	 */
	private SimpleRemoteDebuggingOptions debuggingOptions;
	private NdDeploymentEnvironmentMgr environmentMgr;

	/**
	 * Constructor.
	 *
	 * @param context a class loading context.
	 * @param rsdLocator the .RSD artifact locator.
	 * @param remoteDebuggingEnabled do we enable remote debugging?
	 * @param debuggingOptions remote debugging options.
	 */
	public NdSimpleRsdServer(NdClassLoadingContext context
			, NdRsdLocator rsdLocator
			, boolean remoteDebuggingEnabled
			, SimpleRemoteDebuggingOptions debuggingOptions) {
		super();

		this.rsdLocator = rsdLocator;
		this.remoteDebuggingEnabled = remoteDebuggingEnabled;
		this.debuggingOptions = debuggingOptions;
		// Created once and shared by the RSD lookup, the definition factory, the defaults context
		// and the deployment session.
		this.environmentMgr
			= new NdDeploymentEnvironmentMgr(context);
	}

	/**
	 * Combines the RSD from the locator with Java deployment and system definitions built from
	 * defaults. The locator must already be connected, since the lookup reads its project.
	 */
	private NdConfigDefaultsContextImpl buildDefaultsContext() {
		// step #1 -- RSD as the top level definition
		
		NdRuleServiceDefinition rsd = rsdLocator.lookupRuleServiceDefinition(this.environmentMgr);

		// step #2 -- deployment definition

		NdConfigDefinitionFactory configDefnFactory =
			new NdConfigDefinitionFactory(this.environmentMgr);
		
		NdDeploymentDefinition deployment
			= configDefnFactory
				.createDeploymentDefinition("Java")
				.createWithDefaults(null);
		deployment.setEnumServerType(NdDeploymentConstants.ServerType.STATELESS);
		// further initialize deployment according to need
			
		NdRemoteDebuggingOptions deploymentRemoteDebuggingOptions
			= deployment.getRemoteDebuggingOptions();

		// The flag is always written explicitly, so false is set as well as true.
		deploymentRemoteDebuggingOptions.setEnabled(((this.remoteDebuggingEnabled) ? Boolean.TRUE : Boolean.FALSE));
		
		// The connection name is required whatever the enabled flag is.
		NdBaseObject.advAssertNonNull(this.debuggingOptions.connectionName);
		deploymentRemoteDebuggingOptions.setConnectionName(this.debuggingOptions.connectionName);

		// step #3 -- system definition

		NdSystemDefinition system
			= configDefnFactory
				.createSystemDefinition("Java")
				.createWithDefaults(null);
		// Both definitions use STATELESS, matching the NdStatelessServer created in start.
		system.setEnumServerType(NdDeploymentConstants.ServerType.STATELESS);
		// further initialize system according to need

		NdRemoteDebuggingSystemOptions systemRemoteDebuggingOptions
			= system.getRemoteDebuggingSystemOptions();

		if (debuggingOptions.host != null)
			{ systemRemoteDebuggingOptions.setConnectionHost(this.debuggingOptions.host); }

		// For example, port 8000 is applied, while the constructor's -1 leaves the system default
		// untouched.
		if (debuggingOptions.port > -1)
			{ systemRemoteDebuggingOptions.setConnectionPort(new Integer(this.debuggingOptions.port)); }
		
		return (new NdConfigDefaultsContextImpl(environmentMgr, rsd, deployment, system));
	}

	/**
	 * Starts the local server. Must be called before using the server API.
	 */
	public void start() throws NdLocalServerException, NdRomException {
		// Connecting must come first, because getPromProject and buildDefaultsContext use the
		// locator's project and schema support.
		rsdLocator.connectToRepository();
		boolean started = false;
		try {
		
		NdPromProject promProject = rsdLocator.getPromProject();
		
		// The cast to NdPromRulesProject below relies on this.
		NdBaseObject.advAssert(promProject instanceof NdPromRulesProject);
		NdRomSchemaManager schemaManager
			= promProject.getRomConnectionContext().getSchemaManager();
		NdRomSchemaSupport schemaSupport
			= new NdRomSchemaSupport(schemaManager);
		
		NdConfigDefaultsContextImpl defaultsContext
			= this.buildDefaultsContext();
		
		NdDeploymentSession session
			= new NdDeploymentSession(this.environmentMgr, defaultsContext);
		// The session context is set before the QDeployer model is read from the session.
		session.setContext((NdPromRulesProject)promProject, schemaSupport);
		// configure additional parameters of 'session' according to need
		
		NdConfigDefinitionToQDeployerModelAdapter qdeployerModel
			= session.getQDeployerModel();
		
		// wrapup runs on the project before the server configuration is taken from the model.
		qdeployerModel.wrapup(promProject);
		// configure additional parameters of 'qdeployerModel' according to need
		
		server = (NdStatelessServer) NdStatelessServer.createServer(qdeployerModel.getServerConfig());
		started = true;
		} finally {
			if (!started) { rsdLocator.disconnect(); }
		}
	}

	/**
	 * Invokes a rule service on the server with the specified arguments.
	 * 
	 * @param service the service name.
	 * @param session the session name.
	 * @param method the method name.
	 * @param args the invocation arguments.
	 * @return the value returned by the service.
	 */
	public Object invokeService(String service, String session, String method, Object[] args)
			throws NdLocalServerException, NdServiceException {
		// All invokeService overloads require start to have run, because server is null before
		// start and after shutdown.
		return server.invokeService(service, session, method, args);
	}

	/**
	 * Invokes a rule service on the server with the specified arguments.
	 * 
	 * @param service the service name.
	 * @param session the session name.
	 * @param args the invocation arguments.
	 * @return the value returned by the service.
	 */
	public Object invokeService(String service, String session, Object[] args)
			throws NdLocalServerException, NdServiceException {
		return server.invokeService(service, session, args);
	}

	/**
	 * Invokes a rule service on the server with the specified arguments.
	 * 
	 * @param service the service name.
	 * @param args the invocation arguments.
	 * @return the value returned by the service.
	 */
	public Object invokeService(String service, Object[] args)
			throws NdLocalServerException, NdServiceException {
		return server.invokeService(service, args);
	}

	/**
	 * Shuts down the local server. Must be called when the server is no longer needed.
	 */
	public void shutdown() throws NdServerException, NdRomException {
		// The server is stopped before the repository connection closes. Clearing rsdLocator
		// afterwards means start cannot be called again on this instance.
		server.shutdown();
		rsdLocator.disconnect();
		
		server = null;
		rsdLocator = null;
	}
}
