/*
 * Sets up a web service deployment on top of the EJB details. It installs a deployment generator
 * wrapping the web file generator, uses "webservice" as the environment directory and a
 * web-specific sub-configuration.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.server.qdeployer.filegen.NdQDeployerDeploymentGenerator;
import com.quarilix.server.qdeployer.filegen.NdQDeployerWebFileGeneratorImpl;
import com.quarilix.server.qdeployer.subconfig.NdWebQDeployerSubConfig;
import com.quarilix.template.repository.NdRomException;

public class NdQDeployerWebDetails extends NdQDeployerEJBDetails {
	public NdQDeployerWebDetails() throws NdRomException {
		super();
		setDeploymentGenerator(
			new NdQDeployerDeploymentGenerator(
				new NdQDeployerWebFileGeneratorImpl()));
	}

	@Override
	public String getDeploymentEnvironmentDirectory() {
		return "webservice";
	}

	@Override
	public String getDeploymentEnvironmentSubTypeSubDirectory() {
		// The subdirectory comes from the current deployment environment, queried with a null
		// argument, and is returned as it is.
		String subType =
			getDeploymentEnvironment().getDeploymentEnvironment()
				.getSubTypeSubDirectory(null);
		return subType;
	}

	@Override
	public void createSubConfig() {
		setSubConfig(new NdWebQDeployerSubConfig());
	}
}
