/*
 * Abstract base for deployment environments that gives the neutral answer to most
 * NdDeploymentEnvironment and defaults-provider methods: no settings, null defaults, no sub-type,
 * no vendor name, template checks that always pass and an empty RMI uid. Subclasses pass a name,
 * and optionally the in-memory flag, to a constructor; that name is the object's identity, since
 * getName, getType, toString, equals and hashCode all rest on it. getTemplateSubdir and
 * createFileGenerator are not implemented here, so each concrete subclass must supply them.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaExtractor;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * This module handles environment specific methods used by deployment.  Details may exist
 * both at base class and subclass level.
 */
abstract class NdDeploymentEnvironmentImpl implements NdDeploymentEnvironment
{
	/**
	 * Set only by the constructor and read by equals and hashCode, so it must not be null, or
	 * hashCode throws NullPointerException.
	 */
	private String name;
	private final boolean inMemoryDeploymentGenerationEnabled;
	/**
	 * Creates a base impl of a deployment environment.  This is used by subclasses.
	 */
	protected NdDeploymentEnvironmentImpl(String name)
	{
		// Delegates with in-memory generation turned off.
		this(name, false);
	}

	/**
	 * Creates a base impl of a deployment environment.  This is used by subclasses.
	 */
	protected NdDeploymentEnvironmentImpl(String name, boolean enableInMemoryRuntime)
	{
		this.name = name;
		this.inMemoryDeploymentGenerationEnabled = enableInMemoryRuntime;
	}


	public String getName()
	{
		return name;
	}

	/**
	* Standardized toString().
	*/
	public String toString()
	{
		return name;
	}
		/**
	 * Whether in memory deployment generation is specified.
	 * @return true if in memory deployment generation is specified; 
	 * 			false otherwise
	 */
	public boolean isInMemoryDeploymentGenerationEnabled()
	{
		return this.inMemoryDeploymentGenerationEnabled;
		
	}
	public NdSystemEnvironmentSettings createSystemEnvironmentSettings(NdDeploymentEnvironmentMgr environmentMgr,
		NdDeploymentConstants.ServerType serverType, String systemDefPackagingScheme) throws NdConfigurationException
	{ return null; }


	public String getServiceAgentValueMapperFactoryClass()
	{ return null; }

	public boolean getUseDeploymentClassLoadingContext()
	{ return false; }

	public NdQDeployerExtractor createExtractor(
		NdPromRulesProject rulesProject, NdRomSchemaSupport schemaSupport, String filePrefix)
		throws NdRomException
	{
		// A null rules project yields a null extractor rather than an exception; any other project
		// gets a Java extractor.
		return rulesProject == null ? null : new NdQDeployerJavaExtractor(rulesProject, schemaSupport, filePrefix);
	}


	public String getType()
	{
		// The type follows the name unless overridden; for example, an environment built with the
		// name "Java" also reports type "Java".
		return getName();
	}

	public String getSubType()
	{
		return null;
	}


	public NdConfigGenerator createConfigGenerator(
		NdPromProject prom, NdRuleServiceDefinition rsEntity,
		NdDeploymentDefinition deploymentEntity, NdSystemDefinition systemEntity)
	{
		return new NdConfigGenerator(prom, rsEntity, deploymentEntity, systemEntity);
	}


	/**
	 * Every defaults getter in this class returns null, meaning this environment supplies no
	 * defaults of that kind.
	 */
	public NdConfigDefinitionDefaults getCodeGenerationDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getDeploymentManagerDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getRemoteDebuggingDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getRuleServiceDefinitionDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getSystemDefinitionDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getValueMapperDefaults()
	{ return null; }

	public NdConfigDefinitionDefaults getSystemEnvironmentDefaults()
	{ return null; }

	/**
	 * Neither argument is read, so any template set passes, even an empty or null vector.
	 */
	public boolean hasRequiredTemplates( NdQDeployerModel qdModel, java.util.Vector templates )
	{ return true; }


	public String getSubTypeSubDirectory( NdDeploymentConstants.TargetLanguage targetLanguage )
	{ return null; }

	/**
	 * Returns an empty string rather than null.
	 */
	public String createRmiUid()
	{ return ""; }

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object obj) {
		// Compares names only, so instances of two different subclasses built with the same name
		// are equal, and the in-memory flag is ignored; this agrees with hashCode.
		return obj instanceof NdDeploymentEnvironmentImpl && name.equals(((NdDeploymentEnvironmentImpl) obj).name);
	}

	
	public String getVendorMappedName() {
		return null;
	}


	public boolean getLoadsConfigurationsFromResources() {
		return false;
	}

}
