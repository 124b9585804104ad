/*
 * Generates C source for a rules project's service entry point by compiling the project once with
 * a C code generator factory and then passing a parameter table to the rule agent. generateCode
 * creates the output directory, builds the table from the service's entry point and the
 * deployment's code options, lazily initialises and caches the compiled agent, and turns any
 * reported error or warning into a thrown exception. The agent and compilation support are kept
 * per instance, so later calls reuse the first compilation.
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

public class NdCDeploymentGenerator implements NdDeploymentCodeGenerator {

	private final NdPromRulesProject project;

	/**
	 * Passed to NdCompilationSupport when the agent is first built; the one-argument constructor
	 * sets it to true.
	 */
	private final boolean strictMode;

	private NdCompilationSupport compilationSupport;
	private NdRuleAgentDevProxy ruleAgent;

	public NdCDeploymentGenerator(NdPromRulesProject project) {
		this(project,true);
	}
	
	public NdCDeploymentGenerator(NdPromRulesProject project, boolean strictMode) {
		this.project = project;
		this.strictMode = strictMode;
	}

	/**
	 * The factory class is set on the project resource before compile so compilation uses it; the
	 * field is assigned only after compile returns, so a failed compile leaves the agent null and
	 * the next call starts over, while compilationSupport already refers to the new support.
	 */
	private NdRuleAgentDevProxy initRuleAgent() throws NdRomException, NdResourceException {
		if (ruleAgent == null) {

			compilationSupport = new NdCompilationSupport(project, strictMode);
			NdRuleAgentDevProxy ruleAgent = compilationSupport.getRuleAgent();
	        ruleAgent.getProjectResource().setCodeGenFactoryClass(
	                "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCCodeGeneratorFactory");
			compilationSupport.compile();
			this.ruleAgent = ruleAgent;
		}
		return ruleAgent;
	}

	/**
	 * Returns null until generateCode has triggered initRuleAgent.
	 */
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
		// Set on every call after the table is built, telling the agent not to return source code;
		// the output location comes from the outputpath entry.
		cgenParams.put("doNotReturnSourceCode", new Boolean(true));
		agent.generateSourceCode(cgenParams);

		NdCompilationException ex = agent.getCompilationException();
		// Warnings count as failures too: a run with zero errors but one warning still throws the
		// agent's exception.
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
		String entryPointType = srlFunction.getSrlReturnType();
		if (entryPointType != null) {
			params.put("entrypointreturntype", entryPointType);
		}
		String[] entryPointParamTypes = srlFunction.getSrlArgumentType();
		if (entryPointParamTypes != null) {
			params.put("entrypointparametertypes", entryPointParamTypes);
		}
		params.put("prefix", codeOptions.getCProgramName());
		params.put("outputpath", outputDir);
		
		//formatting
		params.put("formatgeneratedcode", Boolean.TRUE);
		
		
		//options
		params.put("usetrigraphs", codeOptions.getUseTrigraphs());
		params.put("obfuscatecode", codeOptions.getObfuscate());
		params.put("charsperline", codeOptions.getCharsPerLine());
		params.put("generateCOMFiles", codeOptions.getGenCOMWrapper());
		
				
		return params;
	}
}
