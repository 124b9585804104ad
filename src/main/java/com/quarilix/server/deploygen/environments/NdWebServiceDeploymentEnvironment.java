/*
 * Defines the web-service flavour of the EJB deployment environment: it reports type "webservice"
 * and sub-type "ejb", limits the allowed server type to stateless in both the deployment and
 * system defaults, and supplies web-specific file and config generators. Callers get the defaults
 * through the two getters, which return shared static instances, then call createFileGenerator and
 * createConfigGenerator to produce output. The template and sub-type directories are fixed
 * whatever the target language.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdWebServiceConfigGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerFileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerWebFileGeneratorImpl;
import com.quarilix.template.repository.NdPromProject;

public class NdWebServiceDeploymentEnvironment extends NdEjbDeploymentEnvironment {

	/**
	 * Created once when the class loads and shared by every instance, so the serverType
	 * restriction in DeploymentDefaults applies to all web service environments.
	 */
	private static final NdConfigDefinitionDefaults deploymentDefinitionDefaults2 = new DeploymentDefaults();

	private static final NdConfigDefinitionDefaults systemDefinitionDefaults2 = new SystemDefaults();
	
	private static final String subTypeName = "ejb";



	/**
	 * Both constructors pass the same environment name to the EJB base; this one does not pass a
	 * default-servlet flag.
	 */
	NdWebServiceDeploymentEnvironment() {
		super("EJB_webservice");
	}

	public NdWebServiceDeploymentEnvironment(boolean hasDefaultServlet) {
		super("EJB_webservice", hasDefaultServlet);
	}

	@Override
	public String getType() {
		return "webservice";
	}

	@Override
	public String getSubType() {
		return subTypeName;
	}

	

	@Override public NdConfigDefinitionDefaults getDeploymentDefinitionDefaults() {
		return deploymentDefinitionDefaults2;
	}

	/**
	 * Only the serverType property is narrowed to a single valid value; every other property falls
	 * back to the EJB deployment defaults.
	 */
	protected static class DeploymentDefaults extends EjbDeploymentDefaults {

		/**
		 * Restricts the server type of the web service deployment to STATELESS
		 */
		@Override
		public String[] getValidValues(String propertyName, NdConfigDefaultsContext context) {
			if("serverType".equals(propertyName)) {
				return new String[] {NdDeploymentConstants.ServerType.STATELESS.toString()};
			} else {
				return super.getValidValues(propertyName, context);
			}
		}

	}


	/**
	 * Mirrors DeploymentDefaults for system definitions, so serverType is stateless at both
	 * levels; other properties come from the EJB system defaults.
	 */
	protected static class SystemDefaults extends EjbSystemDefaults {
		
		/**
		 * Restricts the server type of the web service deployment to STATELESS
		 */
		@Override
		public String[] getValidValues(String propertyName, NdConfigDefaultsContext context) {
			if("serverType".equals(propertyName)) {
				return new String[] {NdDeploymentConstants.ServerType.STATELESS.toString()};
			} else {
				return super.getValidValues(propertyName, context);
			}
		}
			
	}

	@Override public NdConfigDefinitionDefaults getSystemDefinitionDefaults() {
		return systemDefinitionDefaults2;
	}

	@Override
	public String getTemplateSubdir(NdDeploymentConstants.TargetLanguage targetLang) {
		return "webservice";
	}
	
	/**
	 * Reuses getSubType, so the sub-type directory is "ejb" for every target language.
	 */
	@Override
	public String getSubTypeSubDirectory(NdDeploymentConstants.TargetLanguage targetLang) {
		return getSubType();
	}
	
	@Override
	public NdQDeployerFileGeneratorImpl createFileGenerator(){
		return new NdQDeployerWebFileGeneratorImpl();
	}
	
	@Override	
	public NdConfigGenerator createConfigGenerator(NdPromProject project, NdRuleServiceDefinition serviceDefn, NdDeploymentDefinition deploymentDefn, NdSystemDefinition systemDefn) {
			return new NdWebServiceConfigGenerator(project, serviceDefn, deploymentDefn, systemDefn);
	}

}
