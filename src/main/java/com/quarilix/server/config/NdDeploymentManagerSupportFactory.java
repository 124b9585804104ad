package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManager;

/**
 * Class NdDeploymentManagerSupportFactory is the factory for deployment manager support instance.
 */
public class NdDeploymentManagerSupportFactory extends NdFactory {

	public NdDeploymentManagerSupportFactory() {
		this(null);
	}

	public NdDeploymentManagerSupportFactory(String className) {
		this(className, new Object[0]);
	}

	public NdDeploymentManagerSupportFactory(String className, Object[] methodArg) {
		// A null class name is passed through with no default implementation.
		super(className, methodArg);
	}

	/**
	 * Creates a new deployment manager support instance.
	 * @param  deploymentManager  The deployment manager for the support instance.
	 * @return Object A new deployment manager support instance.
	 */
	public synchronized Object newDeploymentManagerSupport(NdDeploymentManager deploymentManager) {

		// The deployment manager goes in front of the configured arguments, and the originals are
		// restored in finally even on failure. The result is returned uncast, so the caller
		// chooses the type.
		Object[] currentMethodArgs = getJavaMethodArg();
		Object[] methodArgs = new Object[currentMethodArgs.length + 1];
		methodArgs[0] = deploymentManager;
		System.arraycopy(currentMethodArgs, 0, methodArgs, 1, currentMethodArgs.length);
		setJavaMethodArg(methodArgs);
		Object deploymentManagerSupport = null;
		try {
			deploymentManagerSupport = newInstance();
		} finally {
			setJavaMethodArg(currentMethodArgs);
		}

		return deploymentManagerSupport;
	}

}
