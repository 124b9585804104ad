/*
 * Configures the plain Java deployment environment, whose default id is "Java". Its required
 * templates are a server and client pair chosen by the model's environment directory: J#, C#, VB,
 * or Java for anything else. Four static defaults objects, shared by every instance, narrow the
 * settings for this environment: stateless servers only, threaded agents by default, fixed or
 * dynamic pooling, a Java or RMI server manager defaulting to Java, and no application start on
 * init. Each one answers its own setting names and passes every other name to
 * NdConfigDefinitionDefaultsImpl. Templates come from the "java" subdirectory, and generation uses
 * the Java file and config generators.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdJavaConfigGenerator;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;

import java.util.Vector;

/**
 * Deployment environment for plain Java (and .NET language) rule service deployments.
 */

public class NdJavaDeploymentEnvironment extends NdDeploymentEnvironmentImpl {
	private static final NdConfigDefinitionDefaults deploymentDefinitionDefaults = new NdJavaDeploymentEnvironment.JavaDeploymentDefaults();

	private static final NdConfigDefinitionDefaults deploymentManagerDefaults = new NdJavaDeploymentEnvironment.JavaManagerDefaults();

	private static final NdConfigDefinitionDefaults codeGenerationDefaults = new NdJavaDeploymentEnvironment.JavaCodeGenerationDefaults();

	NdJavaDeploymentEnvironment() {
		super("Java");
	}

	NdJavaDeploymentEnvironment(String name) {
		super(name);
	}

	public NdJavaDeploymentEnvironment(boolean inMemory) {
		super("Java", inMemory);
	}

	protected NdJavaDeploymentEnvironment(String name, boolean inMemory) {
		super(name, inMemory);
	}

	@Override
	public boolean hasRequiredTemplates(NdQDeployerModel qDeployerModel, Vector templateNames) {
		// The template pair is checked only if the base checks have already passed.
		boolean hasRequiredTemplates = super.hasRequiredTemplates(qDeployerModel, templateNames);

		if (hasRequiredTemplates) {
			// The directory is compared exactly and case-sensitively; any value other than the
			// three .NET ones selects the Java pair.
			String subdir = qDeployerModel.getDeploymentEnvironmentDirectory();

			if (subdir.equals("J#")) {
				hasRequiredTemplates = templateNames.contains("PrefixServer.jsl") && templateNames.contains("PrefixClient.jsl");
			} else if (subdir.equals("C#")) {
				hasRequiredTemplates = templateNames.contains("PrefixServer.cs") && templateNames.contains("PrefixClient.cs");
			} else if (subdir.equals("VB")) {
				hasRequiredTemplates = templateNames.contains("PrefixServer.vb") && templateNames.contains("PrefixClient.vb");
			} else
				hasRequiredTemplates = templateNames.contains("PrefixServer.java") && templateNames.contains("PrefixClient.java");
		}

		return hasRequiredTemplates;
	}

	@Override
	public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
		return systemDefinitionDefaults;
	}
	/**
	 * Declared after its getter, but being static it is set when the class is initialised, before
	 * any instance can call the getter.
	 */
	private static final NdConfigDefinitionDefaults systemDefinitionDefaults = new NdJavaDeploymentEnvironment.JavaSystemDefaults();

	protected static class JavaSystemDefaults extends NdConfigDefinitionDefaultsImpl {

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			// Only stateless servers are offered, whereas the EJB environment also allows
			// synchronous stateful.
			if ("serverType".equals(name))
				validValues = new String[]{ NdDeploymentConstants.ServerType.STATELESS.toString() };
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}

	}


	@Override
	public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
		return deploymentDefinitionDefaults;
	}

	protected static class JavaDeploymentDefaults extends NdConfigDefinitionDefaultsImpl {
		/**
		 * Both fields are set once in the static block at the end of this class.
		 */
		private static final String threadedDefault;

		private static final String poolingPolicyValues[];

		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String defaultValue;
			if ("threaded".equals(name))
				defaultValue = threadedDefault;
			else
				defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			return defaultValue;
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			// Threaded allows both values and defaults to true. Pooling is limited to fixed or
			// dynamic; container-managed is not offered here.
			if ("threaded".equals(name))
				validValues = new String[]{ String.valueOf(false), String.valueOf(true) };
			else if ("ruleAgentPoolingPolicy".equals(name))
				validValues = poolingPolicyValues;
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}

		static  {
			// Runs once when the class is initialised, so every instance sees the same default and
			// array.
			threadedDefault = Boolean.TRUE.toString();
			poolingPolicyValues = (new String[]{
				NdDeploymentConstants.RuleAgentPoolingPolicy.FIXED.toString(), NdDeploymentConstants.RuleAgentPoolingPolicy.DYNAMIC.toString()
			});
		}
	}


	@Override
	public NdConfigDefinitionDefaults getDeploymentManagerDefaults() {
		return deploymentManagerDefaults;
	}

	protected static class JavaManagerDefaults extends NdConfigDefinitionDefaultsImpl {
		/**
		 * The first element is also the default, so reordering this array changes the default
		 * server manager type.
		 */
		private static final String serverManagerTypeValues[] = {
                        NdDeploymentConstants.ServerManagerType.JAVA.toString(), NdDeploymentConstants.ServerManagerType.RMI.toString()
                };

		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String defaultValue;
			if ("serverManagerType".equals(name))
				defaultValue = serverManagerTypeValues[0];
			else
				defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			return defaultValue;
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			if ("serverManagerType".equals(name))
				validValues = serverManagerTypeValues;
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}

	}


	@Override
	public NdConfigDefinitionDefaults getCodeGenerationDefaults() {
		return codeGenerationDefaults;
	}

	protected static class JavaCodeGenerationDefaults extends NdConfigDefinitionDefaultsImpl {

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			// Only "false" is allowed for every server type, unlike the EJB environment, which
			// allows true and false except for synchronous stateful.
			if ("appStartedOnInit".equals(name))
				validValues = new String[]{ Boolean.FALSE.toString() };
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}

	}

	@Override
	public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage targetLanguage) {
		// Returns "java" for every target language, even though hasRequiredTemplates chooses its
		// template names from the model's directory.
		return "java";
	}

	@Override
	public NdQDeployerFileGeneratorImpl createFileGenerator() {
		return new NdQDeployerJavaFileGeneratorImpl();
	}

	@Override
	public NdConfigGenerator createConfigGenerator(NdPromProject project, NdRuleServiceDefinition ruleServiceDefinition, NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition) {
		// Builds a Java config generator from the project and the service, deployment and system
		// definitions passed in.
		return new NdJavaConfigGenerator(project, ruleServiceDefinition, deploymentDefinition, systemDefinition);
	}

}
