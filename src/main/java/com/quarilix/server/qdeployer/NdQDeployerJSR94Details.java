/*
 * Configures a code deployer for the JSR 94 environment: generated files go under the jsr94
 * directory, a Java extractor is created for a non-null rule agent, and the deployment generator
 * wraps a JSR 94 file generator. addDeploymentCode collects that generator's templates and points
 * the server factory at the generated server class, while hasRequiredTemplates adds two templates
 * to the base requirement.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJSR94FileGeneratorImpl;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaExtractor;
import com.quarilix.server.qdeployer.subconfig.NdJavaQDeployerSubConfig;

import java.util.Vector;

/**
 * The JSR 94 Code Deployer Details;
 * includes the details for use by the extractor, the deployment generator,
 * and the deployment generator file generator implementation.
 */

public class NdQDeployerJSR94Details extends NdQDeployerDetails {
	
	public NdQDeployerJSR94Details() {
		// With no agent, createExtractor sets no extractor.
		this(null);
	}
	
	public NdQDeployerJSR94Details(NdRuleAgent theAgent) {
		super(theAgent);
		setDeploymentGenerator(new NdQDeployerDeploymentGenerator(new NdQDeployerJSR94FileGeneratorImpl()));
	}

	@Override
	public String getDeploymentEnvironmentDirectory() {
		return "jsr94";
	}

	@Override
	public void createExtractor(NdRuleAgent theAgent) {
		if (theAgent != null) {
			setExtractor(new NdQDeployerJavaExtractor(theAgent));
		}
	}

	@Override
	public void createSubConfig() {
		setSubConfig(new NdJavaQDeployerSubConfig());
	}

	@Override
	public void addDeploymentCode() throws NdServerException {
		String prefix = getDeploymentCode().getPrefix();
		String thePackage = getDeploymentCode().getPackage();
		String serverClassName = prefix + NdStrings.SiPqnuX("Server");
		
		addDepCodeTemplatesToList(getDeploymentGenerator().getFileGenerator().getTemplates(this));
		
		// A factory already set to the synchronous stateful server keeps its Java name; otherwise
		// the name is qualified by a non-empty package and stored on the factory, e.g. package
		// com.acme gives com.acme. followed by the unqualified name.
		if (! (((NdFactoryBase)((NdServerConfig)getServerConfig()).getServerFactory()).getJavaName().equals("com.quarilix.server.deploy.NdSynchronousStatefulServer"))) {
			if (thePackage != null && thePackage.length() > 0) {
				serverClassName = thePackage + "." + serverClassName;
			}
			((NdFactoryBase)((NdServerConfig)getServerConfig()).getServerFactory()).setJavaName(serverClassName);
		}
	}
	
	public boolean hasRequiredTemplates(Vector v) {
		boolean result = super.hasRequiredTemplates(v);
		if (result) {
			// Both templates must be present along with whatever the base class requires; either
			// one missing yields false.
			if (v.contains("PrefixServer.java") && v.contains("PrefixClient.java")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
}
