/*
 * Produces COBOL source for a rules project's service entry point by compiling the project once
 * with a COBOL code generator factory and handing a parameter table to the rule agent.
 * generateCode makes the output directory, builds the table from the entry point signature and the
 * deployment's COBOL options, lazily creates and caches the compiled agent, then throws the
 * agent's compilation exception if it reports any error or warning. Compilation state is kept per
 * instance, so repeated calls compile only once.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.proxy.rules.NdRuleAgentDevProxy;
import com.quarilix.server.deploy.NdCompilationSupport;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.environments.NdCobolDeploymentEnvironment;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;

import java.io.File;
import java.util.Hashtable;

/**
 * A class for generation of server deployment SRLs into COBOL files 
 */
public class NdCobolDeploymentGenerator implements NdDeploymentCodeGenerator {

	private final NdPromRulesProject project;

	private final boolean strictMode;

	private NdCompilationSupport compilationSupport;
	private NdRuleAgentDevProxy ruleAgent;

	public NdCobolDeploymentGenerator(NdPromRulesProject project) {
		this(project,true);
	}
	
	public NdCobolDeploymentGenerator(NdPromRulesProject project, boolean strictMode) {
		this.project = project;
		this.strictMode = strictMode;
	}

	/**
	 * The COBOL factory is installed before compile; this.ruleAgent is set only after compile
	 * succeeds, so an exception leaves the agent null and the next call compiles again, while
	 * compilationSupport already refers to the new support.
	 */
	private NdRuleAgentDevProxy initRuleAgent() throws NdRomException, NdResourceException {
		if (ruleAgent == null) {

			compilationSupport = new NdCompilationSupport(project, strictMode);
			NdRuleAgentDevProxy ruleAgent = compilationSupport.getRuleAgent();
	        ruleAgent.getProjectResource().setCodeGenFactoryClass(
	                "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory");
			compilationSupport.compile();
			this.ruleAgent = ruleAgent;
		}
		return ruleAgent;
	}

	public NdCompilationSupport getCompilationSupport() {
		return compilationSupport;
	}

	@Override
	public void generateCode(NdRuleServiceDefinition serviceDefinition, NdDeploymentDefinition deploymentDefinition,
			String outputDir) throws NdRomException, NdResourceException, NdCompilationException, NdConfigurationException {
		
		File f = new File(outputDir);
		f.mkdirs();

		

		Hashtable cgenParams = buildGenerationParams(serviceDefinition, deploymentDefinition, outputDir);

		NdRuleAgentDevProxy agent = initRuleAgent();
		cgenParams.put("doNotReturnSourceCode", new Boolean(true));
		agent.generateSourceCode(cgenParams);

		NdCompilationException ex = agent.getCompilationException();
		// Error and warning counts are summed, so a single warning with no errors is enough to
		// fail generation.
		if (ex.getErrorCount() + ex.getWarningCount() != 0) {
		    throw (ex);
		}
	}

	private static Hashtable buildGenerationParams(NdRuleServiceDefinition serviceDefinition,
			NdDeploymentDefinition deploymentDefinition, String outputDir) throws NdConfigurationException {
		Hashtable params = new Hashtable();

		NdCodeGenerationOptions codeOptions = deploymentDefinition.getCodeGenerationOptions();
		NdSrlInvocationFunctional srlFunction = NdCobolDeploymentEnvironment.getCobolEntryPoint(serviceDefinition)
				.getSrlInvocationFunctional();

		// entry point
		params.put("entrypointname", srlFunction.getSrlName());
		// Return type and argument types are optional: a null value leaves the key out of the
		// table instead of storing null, which a Hashtable would reject with a
		// NullPointerException.
		String entryPointType = srlFunction.getSrlReturnType();
		if (entryPointType != null) {
			params.put("entrypointreturntype", entryPointType);
		}
		String[] entryPointParamTypes = srlFunction.getSrlArgumentType();
		if (entryPointParamTypes != null) {
			params.put("entrypointparametertypes", entryPointParamTypes);
		}
		// Unlike the C generator, the prefix comes from the COBOL program name.
		params.put("prefix", codeOptions.getCobolProgramName());
		params.put("outputpath", outputDir);
		
		//formatting
		params.put("formatgeneratedcode", Boolean.TRUE);
		
		//cobol-specific
		params.put("maxstringlength", codeOptions.getMaxCobolStringLength());
		params.put("usenestedprograms", codeOptions.getNestedCobol());
		params.put("subprogramprefix", codeOptions.getCobolSubprogramPrefix());
		
		//splitting
		if(codeOptions.getSplitCobolCode()){
			params.put("splitgeneratedcode", Boolean.TRUE);
			params.put("copyfileprefix", codeOptions.getCobolCopybookPrefix());
			params.put("linelimit", codeOptions.getCobolLineLimit());
			params.put("splitbyprogram", codeOptions.getSplitCobolCodeByProgram());
		}
		
		return params;
	}
}
