/*
 * Configures the EJB deployment environment, whose default id is "EJBinline", by adding EJB rules
 * on top of the J2EE base. These rules are five more required templates, the "ejb" template
 * subdirectory, and EJB file, extractor and config generators. Three static defaults objects,
 * shared by every instance, answer lookups by setting name for the deployment, system and
 * code-generation definitions. Each one handles its own names and passes every other name to
 * NdConfigDefinitionDefaultsImpl. The system defaults build the valid vendors from the system
 * definition and then pick the default vendor from that same list, so getDefaultValue for "vendor"
 * depends on getValidValues.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;
import com.quarilix.server.deploygen.definitions.defaults.NdDeploymentConfigDefaultsContext;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdEJBConfigGenerator;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerEJBExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerEJBFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerExtractor;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.rmi.server.UID;
import java.util.Vector;

/**
 * Deployment environment for EJB based rule service deployments.
 */

public class NdEjbDeploymentEnvironment extends NdJ2EEDeploymentEnvironment {
	/**
	 * The only vendor offered when the environment generates deployments in memory. It does not
	 * contain "j2ee", so in that case the vendor default falls through to the base defaults.
	 */
	private static final String JAVA_EE_VERSION = "JavaEE5";
	/**
	 * These defaults objects hold no per-instance state; they are created once for the class and
	 * returned by every instance's getters.
	 */
	private static final NdConfigDefinitionDefaults systemDefinitionDefaults = new NdEjbDeploymentEnvironment.EjbSystemDefaults();
	private static final NdConfigDefinitionDefaults codeGenerationDefaults = new NdEjbDeploymentEnvironment.EjbCodeGenerationDefaults();
	private static final NdConfigDefinitionDefaults deploymentDefinitionDefaults = new NdEjbDeploymentEnvironment.EjbDeploymentDefaults();

	protected NdEjbDeploymentEnvironment(String id) {
		super(id);
	}

	/**
	 * Package-private constructor that uses the id "EJBinline" and the base class's one-argument
	 * constructor.
	 */
	NdEjbDeploymentEnvironment() {
		super("EJBinline");
	}

	protected NdEjbDeploymentEnvironment(String id, boolean inMemory) {
		super(id, inMemory);
	}

	public NdEjbDeploymentEnvironment(boolean inMemory) {
		super("EJBinline", inMemory);
	}

	@Override
	public boolean hasRequiredTemplates(NdQDeployerModel qDeployerModel, Vector templateNames) {
		// The base checks run first, and the EJB templates are tested only if those checks pass,
		// so a failed base check returns false straight away.
		boolean hasRequiredTemplates = super.hasRequiredTemplates(qDeployerModel, templateNames);

		if (hasRequiredTemplates) {
			// All five template names must be present; if any one is missing, the environment does
			// not have its required templates.
			hasRequiredTemplates = templateNames.contains("PrefixTitleBean.java") && templateNames.contains("PrefixTitleBusiness.java") && templateNames.contains("PrefixTitleHome.java") && templateNames.contains("PrefixTitleRemote.java") && templateNames.contains("PrefixClient.java");
		}

		return hasRequiredTemplates;
	}

	@Override
	public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
		return deploymentDefinitionDefaults;
	}

	/**
	 * Deployment-definition defaults for EJB. Agent pooling defaults to container-managed, and
	 * usingAbsolutePath is fixed at "true".
	 */
	protected static class EjbDeploymentDefaults extends NdConfigDefinitionDefaultsImpl {
		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String defaultValue;
			if ("ruleAgentPoolingPolicy".equals(name))
				defaultValue = NdDeploymentConstants.RuleAgentPoolingPolicy.CONTAINER_MANAGED.toString();
			else if ("usingAbsolutePath".equals(name))
				defaultValue = Boolean.TRUE.toString();
			else
				defaultValue = super.getDefaultValue(name, dmDefaultsContext);
			return defaultValue;
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			// Server type is limited to stateless or synchronous stateful. The single valid value
			// for usingAbsolutePath matches its default, so the setting cannot be changed.
			if ("serverType".equals(name))
				validValues = new String[]{ NdDeploymentConstants.ServerType.STATELESS.toString(), NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL.toString() };
			else
				if ("usingAbsolutePath".equals(name))
					validValues = new String[]{ Boolean.TRUE.toString() };
				else
					validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}
	}

	@Override
	public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
		return systemDefinitionDefaults;
	}

	/**
	 * System-definition defaults that derive the valid vendors from the system definition.
	 * Overriding getVendorKeyword changes which vendors the default search accepts.
	 */
	protected static class EjbSystemDefaults extends NdConfigDefinitionDefaultsImpl {
		private static final String J2EE_VENDOR_KEYWORD = "j2ee";

		protected String getVendorKeyword() {
			return J2EE_VENDOR_KEYWORD;
		}

		@Override
		public String getDefaultValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			// The default vendor is the lexicographically greatest valid vendor whose lowercased
			// name contains the keyword. For example, from ["JBoss-J2EE-4", "JBoss-J2EE-5",
			// "WebLogic"], "JBoss-J2EE-4" is taken first and then replaced by the greater
			// "JBoss-J2EE-5".
			if ("vendor".equals(name)) {
				String[] validVendors = getValidValues("vendor", dmDefaultsContext);
				if (validVendors != null) {
					String versionFallback = null;
					for (int i = 0; i < validVendors.length; i++) {
						String validVendor = validVendors[i];
						if (validVendor.toLowerCase().indexOf(getVendorKeyword()) >= 0) {
							if (versionFallback == null) {
								versionFallback = validVendor;
							} else if (validVendors[i].compareTo(versionFallback) > 0) {
								versionFallback = validVendor;
							}
						}
					}

					// If the list is null, empty, or has no vendor containing the keyword, the
					// default comes from the base defaults.
					if (versionFallback != null)
						return versionFallback;
				}
			}

			return super.getDefaultValue(name, dmDefaultsContext);
		}

		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			if ("serverType".equals(name))
				validValues = new String[]{ NdDeploymentConstants.ServerType.STATELESS.toString(), NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL.toString() };
			else if ("vendor".equals(name)) {
				// The context must be an NdDeploymentConfigDefaultsContext; any other context
				// causes a ClassCastException here.
				NdSystemDefinition systemDef = ((NdDeploymentConfigDefaultsContext) dmDefaultsContext).getSystemDefinition();
				if (systemDef != null)
					try {
						NdDeploymentEnvironment deployEnv = systemDef.getDeploymentEnvironmentEnum();
						NdDeploymentConstants.ServerType serverType = systemDef.getServerTypeEnum();
						// There are four cases: with no environment the result is null; for
						// in-memory generation it is the single Java EE entry; with no server type
						// it is an empty list; otherwise it is the template manager's vendor list
						// for that environment and server type.
						if (deployEnv == null) {
							validValues = null;
						} else if (deployEnv.isInMemoryDeploymentGenerationEnabled()) {
							validValues = new String[]{ JAVA_EE_VERSION };
						} else if (serverType == null) {
							validValues = new String[0];
						} else {
							String[] vendorList = NdDeploymentTemplatesMgr.getVendorList(deployEnv, serverType);
							// A null vendor list is turned into an empty array, so callers receive
							// an array whenever an environment is known.
							if (vendorList == null)
								validValues = new String[0];
							else
								validValues = vendorList;
						}
					} catch (NdServerException e) {
						// The checked server exception is wrapped in an unchecked one because
						// getValidValues cannot declare it.
						throw new NdWrappedRuntimeException(e);
					} else
					validValues = super.getValidValues(name, dmDefaultsContext);
			} else {
				validValues = super.getValidValues(name, dmDefaultsContext);
			}

			return validValues;
		}
	}

	@Override
	public NdConfigDefinitionDefaults getCodeGenerationDefaults() {
		return codeGenerationDefaults;
	}

	protected static class EjbCodeGenerationDefaults extends NdConfigDefinitionDefaultsImpl {
		@Override
		public String[] getValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			// Only appStartedOnInit gets special handling; its valid values depend on the
			// deployment's server type.
			if ("appStartedOnInit".equals(name))
				validValues = checkInitValidValues("appStartedOnInit", dmDefaultsContext);
			else
				validValues = super.getValidValues(name, dmDefaultsContext);
			return validValues;
		}

		private String[] checkInitValidValues(String name, NdConfigDefaultsContext dmDefaultsContext) {
			String[] validValues;
			NdDeploymentDefinition deploymentDef = ((NdDeploymentConfigDefaultsContext) dmDefaultsContext).getDeploymentDefinition();
			// With no deployment definition, the server type cannot be known, so the base values
			// are used.
			if (deploymentDef == null) {
				validValues = super.getValidValues(name, dmDefaultsContext);
			} else {
				NdDeploymentConstants.ServerType serverType = deploymentDef.getServerTypeEnum();
				// A synchronous stateful deployment allows only "false"; every other server type
				// allows both true and false.
				if (serverType == NdDeploymentConstants.ServerType.SYNCHRONOUS_STATEFUL)
					validValues = new String[]{ Boolean.FALSE.toString() };
				else
					validValues = TRUE_FALSE_VALUES;
			}
			return validValues;
		}

		@Override
		public Boolean requiresValue(String name, NdConfigDefaultsContext dmDefaultsContext) {
			return super.requiresValue(name, dmDefaultsContext);
		}

		@Override
		public Boolean uses(String name, NdConfigDefaultsContext dmDefaultsContext) {
			Boolean value;
			// EJB deployments are configured through serverConfigURL and never through
			// serverConfigFileName.
			if ("serverConfigURL".equals(name))
				value = Boolean.TRUE;
			else if ("serverConfigFileName".equals(name))
				value = Boolean.FALSE;
			else
				value = super.uses(name, dmDefaultsContext);
			return value;
		}
	}

	@Override
	public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage targetLanguage) {
		// Returns "ejb" for every target language.
		return "ejb";
	}

	@Override
	public NdQDeployerFileGeneratorImpl createFileGenerator() {
		return new NdQDeployerEJBFileGeneratorImpl();
	}

	@Override
	public NdQDeployerExtractor createExtractor(NdPromRulesProject project, NdRomSchemaSupport schemaSupport, String qdJarFileName) throws NdRomException {
		// A null project gives a null extractor rather than an exception.
		if (project == null)
			return null;
		return new NdQDeployerEJBExtractor(project, schemaSupport, qdJarFileName);
	}

	@Override
	public NdConfigGenerator createConfigGenerator(NdPromProject project, NdRuleServiceDefinition serviceDef, NdDeploymentDefinition deploymentDef, NdSystemDefinition systemDef) {
		return new NdEJBConfigGenerator(project, serviceDef, deploymentDef, systemDef);
	}

	/**
	 * Generates a new RMI UID.
	 * @return the newly generated UID
	 */
	@Override
	public String createRmiUid() {
		// java.rmi.server.UID values are unique only with respect to the host that generated them.
		return new UID().toString();
	}
}
