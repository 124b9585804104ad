package com.quarilix.server.qdeployer;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.server.qdeployer.subconfig.NdQDeployerSubConfig;
import com.quarilix.template.repository.NdRomException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The view of a deployment that file generators and templates read from: configs, the service, the
 * extractor and the set of files to generate.
 */
public interface NdQDeployerModel {
	/**
	 * This is the ServerConfig of the deployment model.
	 */
	public NdDeployRulesServerConfig getServerConfig();

	/**
	 * This is the DeploymentManagerConfig of the deployment model.
	 */
	public NdDeploymentManagerConfig getDeploymentManagerConfig();

	/**
	 * This is the SubConfig of the deployment model.
	 */
	public NdQDeployerSubConfig getSubConfig();

	/**
	 * This is the DeploymentCode of the deployment model.
	 */
	public NdDeploymentCodeDetails getDeploymentCode();

	/**
	 * Specifies if the NdDeploymentManager-related code regarding RDebug
	 * should be generated or not
	 *
	 * @return true if RDebug-related code is to be included
	 */
	public boolean usesRDebugConfig();

	/**
	 * Specifies if the NdDeploymentManager-related code should be
	 * generated or not...
	 *
	 * @return true if Deployment Manager code is to be included
	 */
	public boolean usesDManagerConfig();

	/**
	 * This is the Service of the deployment model.
	 */
	public NdDeployRulesServiceConfig getService();

	/**
	 * The Java details cast this result to NdQDeployerJavaExtractor when registering entry point
	 * results.
	 */
	public NdQDeployerExtractor getExtractor() throws NdRomException;
	public void setExtractor(NdQDeployerExtractor aExtractor);

	/**
	 * Returns the server config as bytes. Failures are reported as NdServerException.
	 */
	public byte[] getSerializedServerConfig() throws NdServerException;

	public boolean isInnovatorDeployment();
	public boolean isUsingInCodeConfig();

	/**
	 * A convenience method to check to see if the model is using
	 * the NdDebugLogger.
	 */
	public boolean isDebugLogger();

	/**
	 * A convenience method to check to see if the model is requesting
	 * that any Initializer code is generated
	 */
	public boolean isInitializer();

	/**
	 * This is all the files that will be generated for the deployment model.
	 */
	public Hashtable getDeploymentFiles();

	/**
	 * This is the deployment environment details of the deployment model.
	 */
	public NdDeploymentEnvironmentDetails getDeploymentEnvironment();

	/**
	 * A convenience method for verifying if the specified deployment
	 * file named by the name parameter is one that you need to
	 * generate or not
	 */
	public boolean isTemplateExcluded(String name);

	/**
	 * @return name of directory to look for deployer files
	 */
	public String getDeploymentEnvironmentDirectory();

	/**
	 * Used for converting BOM and service names into valid filenames and,
	 * file names.
	 */
	public String convertStringToJavaName(String name);

	/**
	 * @return name of directory to put clients
	 */
	public String getClientsDirectory();

	/**
	 * @return name of a sub directory of the deployment environment
	 * directory, to append to the parent directory.
	 */
	public String getDeploymentEnvironmentSubTypeSubDirectory();

	/**
	 * The loader that reads deployer templates. It is set from outside the model.
	 */
	public NdQDeployerTemplateLoader getTemplateLoader();
	public void setTemplateLoader(NdQDeployerTemplateLoader aLoader);

	/**
	 * Checks if the files in the file name vector are appropriate for the
	 * type of deployment.
	 */
	public boolean hasRequiredTemplates(Vector aDeployFileNames);

	/**
	 * The NdDotNetAssemblyManager manages information about assemblies.
	 */
	public NdDotNetAssemblyManager getAssemblyManager();

	/**
	 * The NdQDeployerFileGeneratorImpl generates extended templates.
	 */
	public NdQDeployerFileGeneratorImpl getFileGenerator();

	/**
	 * The Java details call this twice per entry point. The first call uses null file and class
	 * names for the default; the second uses the generated names when a result class is produced.
	 */
	public void registerEntryPointResultInfo(
		NdDeployRulesServiceEntryPointConfig entryPointConfig,
		String fileName,
		String className);

	/**
	 * Looks up an entry point config by its id.
	 */
	public NdDeployRulesServiceEntryPointConfig getServiceEntryPointConfig(
		String entryPointId);

	/**
	 * Gives the result class name registered for the entry point id.
	 */
	public String getInvokerMapperEntryPointResultClassName(String entryPointId);

	/**
	 * The name of the generic result template. The generated result file names are stored in the
	 * deployment files under this name as key.
	 */
	public String getInvokerMapperEntryPointResultTemplate();

	/**
	 * The Java details always return false here.
	 */
	public boolean isNewWebService();

	public boolean isInMemoryDeploymentGenerationEnabled();
}
