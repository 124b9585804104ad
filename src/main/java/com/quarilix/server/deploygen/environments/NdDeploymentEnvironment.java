package com.quarilix.server.deploygen.environments;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsProvider;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * There are different deployment environments.  This interface abstracts the differences
 * between the following environments:
 * <ol>
 *  <li> NdDotNetDeploymentEnvironment
 *  <li> NdCobolDeploymentEnvironment
 *  <li> etc.
 * </ol>
 */
public interface NdDeploymentEnvironment extends NdConfigDefinitionDefaultsProvider
{
	/**
	 * Gets the name of this deployment environment.  For example,
	 *   "Java" for java environments
	 *   ".NET" for .net environments
	 *   "COBOL" for cobol environments
	 *   etc.
	 */
	public String getName();

	/**
	 * Gets the type of this deployment environment.  This is typically the same as getName()
	 * but this is not always the case.
	 */
	public String getType();

	/**
	 * Gets the sub-type of this deployment environment or null if none.
	 */
	public String getSubType();


	/**
	 * Creates system environment settings for a specified server type.
	 * @param environmentMgr the environment manager to be used to construct appropriate environment settings.
	 * @param serverType the server type
	 * @param systemDefPackagingScheme the packaging scheme specified in the system properties
	 * @return created system environment settings; null if none.
	 */
	public NdSystemEnvironmentSettings createSystemEnvironmentSettings(
		NdDeploymentEnvironmentMgr environmentMgr, NdDeploymentConstants.ServerType serverType, String systemDefPackagingScheme)
		throws NdConfigurationException;


	/**
	 * Gets the template sub-directory of this environment for the given target language.
	 */
	public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage tt);

	/**
	 * Gets the implementation of value mapper factory for this environment.
	 * @return the implementation of value mapper factory for this environment; null if none.
	 */
	public String getServiceAgentValueMapperFactoryClass();

	/** Whether the deployment class loading context is to be used. */
	public boolean getUseDeploymentClassLoadingContext();


	/**
	 * Creates the appropriate extractor for extracting the various artifacts needed to generate
	 * deployment artifacts for this environment from the provided rom/prom projects.
	 * @return the extractor for extracting the various artifacts needed to generate
	 *         deployment artifacts for this environment from the provided rom/prom projects.
	 */
	public NdQDeployerExtractor createExtractor(NdPromRulesProject rulesProject,
		NdRomSchemaSupport schemaSupport, String filePrefix) throws NdRomException;

	/**
	 * Creates the appropriate file generator for generating the deployment artifacts for this 
	 * environment.
	 * @return created file generator
	 */
	public NdQDeployerFileGeneratorImpl createFileGenerator();

	/**
	 * Creates config file generator for this environment.
	 */
	public NdConfigGenerator createConfigGenerator(
		NdPromProject prom, NdRuleServiceDefinition rsEntity,
		NdDeploymentDefinition deploymentEntity, NdSystemDefinition systemEntity);

	/**
	 *   Checks if the given set of templates contains all the templates required for this deployment environment. 
	 * @return true if all templates are present; false otherwise.
	 */
	public boolean hasRequiredTemplates( NdQDeployerModel qdModel, java.util.Vector templates );

	/**
	 * Creates a rmi UID for the current environment.
	 */
	public String createRmiUid();
	
	
	/**
	 * Gets the sub-type sub-directory for the given target language; null if none.
	 */
	public String getSubTypeSubDirectory( NdDeploymentConstants.TargetLanguage targetLanguage );


	/**
	 * Name used by the vendor mapping for this environment. The base implementation returns null.
	 */
	public String getVendorMappedName();


	/**
	 * Whether configurations are loaded from resources. The base implementation returns false.
	 */
	public boolean getLoadsConfigurationsFromResources();

	/**
	 * Whether in memory deployment generation is enabled for this environment.
	 */
	public boolean isInMemoryDeploymentGenerationEnabled();
}
