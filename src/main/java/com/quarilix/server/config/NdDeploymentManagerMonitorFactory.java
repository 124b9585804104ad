package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerListener;

/**
 * Class NdDeploymentManagerMonitorFactory is the factory for a deployment manager monitor.
 */
public class NdDeploymentManagerMonitorFactory extends NdFactory {

	public NdDeploymentManagerMonitorFactory() {
		this(null);
	}

	public NdDeploymentManagerMonitorFactory(String className) {
		this(className, new Object[0]);
	}

	public NdDeploymentManagerMonitorFactory(String className, Object[] methodArg) {
		super(className, methodArg);
	}

	/**
	 * Creates a new deployment manager monitor.
	 * @param  deploymentManager	The deployment manager for the monitor.
	 * @return NdDeploymentManagerListener A new deployment manager monitor.
	 */
	public NdDeploymentManagerListener
		newDeploymentManagerMonitor(NdDeploymentManager deploymentManager) {
			
		// The deployment manager goes in front of the configured arguments for this one
		// newInstance call. For example, configured [a, b] becomes [deploymentManager, a, b].
		Object[] currentMethodArgs = getJavaMethodArg();
		Object[] methodArgs = new Object[currentMethodArgs.length + 1];
		methodArgs[0] = deploymentManager;
		System.arraycopy(currentMethodArgs, 0, methodArgs, 1, currentMethodArgs.length);
		setJavaMethodArg(methodArgs);
		NdDeploymentManagerListener monitor = null;
		try {
			monitor = (NdDeploymentManagerListener) newInstance();
		} finally {
			// The configured arguments are restored even when newInstance throws, so later calls
			// do not pile up extra leading arguments.
			setJavaMethodArg(currentMethodArgs);
		}

		return monitor;
	}
}
