/*
 * Configures a deployment for the "mdb" environment directory. The constructor installs a
 * deployment generator built around the MDB file generator, and getTemplates from that generator
 * supply all of the deployment code. The default hooks switch the server to a calling context and
 * the service to non-threaded agent, resetter and reloader factories. They also install
 * non-threaded exception multicasters, but only when the deployment environment is "EJBinline".
 * The template check requires a title bean and a client source, plus a deployment manager source
 * when that configuration is in use.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerAsyncExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerEJBExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerMDBFileGeneratorImpl;
import com.quarilix.server.qdeployer.subconfig.NdMDBQDeployerSubConfig;
import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

public class NdQDeployerMDBDetails extends NdQDeployerEJBDetails {
	public NdQDeployerMDBDetails() throws NdRomException {
		super();

		setDeploymentGenerator(
			new NdQDeployerDeploymentGenerator(
				new NdQDeployerMDBFileGeneratorImpl()));
	}

	@Override
	public String getDeploymentEnvironmentDirectory() {
		return "mdb";
	}

	@Override
	protected void setServerDefaultsForDepEnv() {
		getServerConfig().setUseCallingContext(true);

		// The match is case-sensitive and exact, so any other environment name keeps the async
		// multicaster factory already configured.
		if (getServerConfig().getDeploymentEnvironment().equals("EJBinline")) {
			getServerConfig().setServerAsyncExceptionMulticasterFactory(
				new NdServerAsyncExceptionMulticasterFactory(
					"com.quarilix.system.NdAsyncNonThreadedExceptionMulticaster"));
		}
	}

	@Override
	protected void setServiceDefaultsForDepEnv() {
		// An existing agent factory is kept and only its class name is changed, so its other
		// settings survive; a new one is created only when none is set.
		if (getService().getServiceAgentFactoryFactory() != null) {
			getService().getServiceAgentFactoryFactory().setJavaName(
				"com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory");
		} else {
			getService().setServiceAgentFactoryFactory(
				new NdServiceAgentFactoryFactory(
					"com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory"));
		}

		getService().setServiceAgentResetterFactory(
			new NdServiceAgentResetterFactory(
				"com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase"));

		getService().setServiceAgentReloaderFactory(
			new NdServiceAgentReloaderFactory(
				"com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase"));

		// The same "EJBinline" test used for the server defaults decides here whether both service
		// exception multicasters become non-threaded.
		if (getServerConfig().getDeploymentEnvironment().equals("EJBinline")) {
			getService().setServiceRuntimeExceptionMulticasterFactory(
				new NdServiceRuntimeExceptionMulticasterFactory(
					"com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"));

			getService().setServiceThreadGroupsExceptionMulticasterFactory(
				new NdServiceThreadGroupsExceptionMulticasterFactory(
					"com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"));
		}
	}

	/**
	 * The extractor is replaced only when a project is loaded; with no project, any extractor set
	 * earlier stays in place.
	 */
	public void createExtractor(NdRuleAgent aAgent) throws NdRomException {
		//create the NdQDeployerEJBExtractor with the project
		if (getProject() != null) {
			setExtractor(
				new NdQDeployerEJBExtractor(
					getProject(),
					getSchemaSupport(),
					getSubConfig().getTargetLanguage()));
		}

	}

	@Override
	public void createSubConfig() {
		setSubConfig(new NdMDBQDeployerSubConfig());
	}

	/**
	 * Unlike other deployments, no server name, assembly tables or entry point result files are
	 * added here; only the generator's templates are listed.
	 */
	@Override
	public void addDeploymentCode() throws NdServerException {
		//add any files pertaining to the specific implementation
		addDepCodeTemplatesToList(
			getDeploymentGenerator().getFileGenerator().getTemplates(this));
	}

	@Override
	public boolean hasRequiredTemplates(Vector aDeployFileNames) {
		boolean lReturn = true;

		// PrefixDManager.java is demanded only when a deployment manager config exists and the
		// model says to use it.
		if ((getDeploymentManagerConfig() != null) && usesDManagerConfig()) {
			if (!aDeployFileNames.contains("PrefixDManager.java")) {
				lReturn = false;
			}
		}

		// The result depends only on these file names. For example, with the manager config in
		// use, {PrefixTitleBean.java, PrefixClient.java} gives false because PrefixDManager.java
		// is missing.
		if (lReturn) {
			lReturn =
				(aDeployFileNames.contains("PrefixTitleBean.java")
					&& aDeployFileNames.contains("PrefixClient.java"));
		}

		return lReturn;
	}
}
