/*
 * Configures a code deployer for the MTS environment, where generated files go under the mts
 * directory and the server is packaged as a DLL. addDeploymentCode registers the DLL as one
 * template entry whose intermediate files (a .cri file, the server Java source and a post-generate
 * batch) are named from the DLL's base name, then appends the file generator's templates.
 * isTemplateExcluded keeps those intermediate templates, and optionally the build and register
 * scripts, out of the top-level list. The defaults hooks switch the server to the calling context
 * and the service to non-threaded script agents with local resetter, reloader and COM value
 * mapper.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceAgentReloaderFactory;
import com.quarilix.server.config.NdServiceAgentResetterFactory;
import com.quarilix.server.config.NdServiceAgentValueMapperFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerMTSDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerMTSExtractor;
import com.quarilix.server.qdeployer.subconfig.NdMTSQDeployerSubConfig;
import com.quarilix.server.rules.NdRulesServiceConfig;

import java.util.Hashtable;

/**
 * The MTS Code Deployer Details;
 * includes the details for use by the extractor, the deployment generator,
 * and the deployment generator file generator implementation.
 */

public class NdQDeployerMTSDetails extends NdQDeployerDetails {
	private NdQDeployerMTSDeploymentGenerator deploymentGenerator;
	private NdQDeployerComLookup comLookup;
	/**
	 * Either null or ".NET"; any other value makes getDeploymentEnvironmentSubTypeSubDirectory
	 * throw.
	 */
	private String deploymentEnvironmentSubType;

    public NdQDeployerMTSDetails() {
    	this(null, null);
    }

    public NdQDeployerMTSDetails(String theDeploymentEnvironmentSubType) {
    	this(null, theDeploymentEnvironmentSubType);
    }

    public NdQDeployerMTSDetails(NdRuleAgent theAgent) {
    	this(theAgent, null);
    }

	public NdQDeployerMTSDetails(NdRuleAgent theAgent, String theDeploymentEnvironmentSubType) {
		super(theAgent);
		
		deploymentEnvironmentSubType = theDeploymentEnvironmentSubType;

		setDeploymentGenerator(new NdQDeployerMTSDeploymentGenerator());
	}

	@Override
	public String getDeploymentEnvironmentDirectory() {
		return "mts";
	}
	
	protected void setServerDefaultsForDepEnv() {
		((NdServerConfig)getServerConfig()).setUseCallingContext(true);
	}
	
	/**
	 * An existing agent factory factory is kept and only renamed, while the resetter, reloader and
	 * value mapper factories are always replaced; getService must return an NdRulesServiceConfig
	 * or the casts throw ClassCastException.
	 */
	protected void setServiceDefaultsForDepEnv() {
		if (((NdRulesServiceConfig)getService()).getServiceAgentFactoryFactory() != null) {
			((NdFactoryBase)((NdRulesServiceConfig)getService()).getServiceAgentFactoryFactory()).
				setJavaName("com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory");
		} else {
			((NdRulesServiceConfig)getService()).setServiceAgentFactoryFactory(new NdServiceAgentFactoryFactory("com.quarilix.server.rules.NdNonThreadedScriptRulesServiceAgentFactory"));
		}
		
		((NdServiceConfig)getService()).setServiceAgentResetterFactory(new NdServiceAgentResetterFactory("com.quarilix.server.local.NdLocalServiceAgentDispenserResetterBase"));
		
		((NdServiceConfig)getService()).setServiceAgentReloaderFactory(new NdServiceAgentReloaderFactory("com.quarilix.server.local.NdLocalServiceAgentDispenserReloaderBase"));
		
		((NdServiceConfig)getService()).setServiceAgentValueMapperFactory(new NdServiceAgentValueMapperFactory("com.quarilix.engines.rules.com.NdRulesComValueMapper"));
	}

	@Override
	public void createExtractor(NdRuleAgent theAgent) {
		if (theAgent != null) {
			setExtractor(new NdQDeployerMTSExtractor(theAgent));
		}
	}

	@Override
	public void createSubConfig() {
		setSubConfig(new NdMTSQDeployerSubConfig());
	}

	@Override
	public void addDeploymentCode() throws NdServerException {
		String prefix = getDeploymentCode().getPrefix();
		String theDllName = ((NdMTSDeploymentEnvironmentDetails)getDeploymentEnvironment()).getDllName();
		// Example: prefix Ord with no configured name gives OrdServer.dll.
		if (theDllName == null || theDllName.length() <= 0) {
			theDllName = prefix + "Server" + "." + "dll";
		}
		String refCriTemplateName = "Prefix.cri";
		String refServerSourceTemplateName = "PrefixServer.java";
		
		NdQDeployerFileInfo dllInfo = new NdQDeployerFileInfo(theDllName, true, true);
		Hashtable intermedTemplateTable = new Hashtable();
		String criName;
		// criName drops any directory part and the extension, e.g. a path ending in a separator
		// then OrdServer.dll gives OrdServer; a name with no dot makes lastIndexOf return -1 and
		// substring throw StringIndexOutOfBoundsException.
		if (theDllName.indexOf(NdQDeployerConstants.FILE_SEP) != -1) {
			criName = theDllName.substring(theDllName.lastIndexOf(NdQDeployerConstants.FILE_SEP) + 1, theDllName.lastIndexOf("."));
		} else {
			criName = theDllName.substring(0, theDllName.lastIndexOf("."));
		}
		
		// These entries are attached to the DLL's file info rather than the main list, so they are
		// produced as intermediates of the DLL; the .cri and .java names share criName, e.g.
		// OrdServer.cri and OrdServer.java.
		addDepCodeTemplateToSubList(intermedTemplateTable, refCriTemplateName, new NdQDeployerFileInfo(criName + "." + "cri"));
		addDepCodeTemplateToSubList(intermedTemplateTable, refServerSourceTemplateName, new NdQDeployerFileInfo(criName + "." + "java"));
		addDepCodeTemplateToSubList(intermedTemplateTable, "_ND_PostGenerate.bat", new NdQDeployerFileInfo("_ND_PostGenerate.bat"));
		dllInfo.setIntermediateFiles(intermedTemplateTable);
		addDepCodeTemplateToList("PrefixServer.dll", dllInfo);

		addDepCodeTemplatesToList(getDeploymentGenerator().getFileGenerator().getTemplates(this));
	}
	
	public boolean isTemplateExcluded(String templateName) {
		// Only adds exclusions on top of the base result, never lifting one it already made.
		boolean result = super.isTemplateExcluded(templateName);
		
		if (!result) {
			if (templateName.equals("PrefixServer.java") ||
					templateName.equals("PrefixServerDeploymentContext.java") ||
					templateName.equals("Prefix.cri") ||
					templateName.equals("_ND_PostGenerate.bat")) {
				result = true;
			}
			// getDeploymentEnvironment must be an NdMTSDeploymentEnvironmentDetails; keeping
			// generated files is the only way the build and register batch templates stay in.
			if (! ((NdMTSDeploymentEnvironmentDetails) getDeploymentEnvironment()).isKeepGeneratedFiles()) {
				if (templateName.equals("PrefixBuild.bat") || templateName.equals("PrefixRegister.bat")) {
					result = true;
				}
			}
			if (templateName.equals("PrefixServerDeploymentContext.java") && (!(isUsingInCodeConfig()))) {
				result = true;
			}
		}
		return result;
	}

	public NdQDeployerComLookup getComLookup() {
		return comLookup;
	}

	public void setComLookup(NdQDeployerComLookup value) {
		this.comLookup = value;
	}

	public String getDeploymentEnvironmentSubType() {
		return deploymentEnvironmentSubType;
	}

	/**
	 * Maps ".NET" to the dotNET subdirectory and null to null; any other subtype throws
	 * IllegalStateException.
	 */
	public String getDeploymentEnvironmentSubTypeSubDirectory() {
		String result = null;
		
		if (deploymentEnvironmentSubType != null) {
			if (deploymentEnvironmentSubType.equals(".NET")) {
				result = "dotNET";
			} else {
				throw new IllegalStateException(NdStrings.SiPqnuZ("UnsupportedDeploymentSubType", deploymentEnvironmentSubType));
			}
		}
		
		return result;
	}
}
