package com.quarilix.server.config;

import com.quarilix.system.NdExecutor;

/**
 * Class NdDeploymentManagerServiceResetExecutorFactory is the factory for a deployment manager
 * service reset executor.
 */
public class NdDeploymentManagerServiceResetExecutorFactory extends NdFactory {

	public NdDeploymentManagerServiceResetExecutorFactory() {
		this(null);
	}

	public NdDeploymentManagerServiceResetExecutorFactory(String className) {
		this(className, new Object[0]);
	}

	public NdDeploymentManagerServiceResetExecutorFactory(String className, Object[] methodArg) {
		// A null class name falls back to NdAsyncExecutor.
		super(className != null ? className : "com.quarilix.server.base.NdAsyncExecutor",
			methodArg);
	}

	/**
	 * Creates a new deployment manager service reset executor.
	 * @return NdExecutor A new deployment manager service reset executor.
	 */
	public synchronized NdExecutor newDeploymentManagerServiceResetExecutor() {
		// The configured arguments are used unchanged, and nothing is prepended for this product.
		NdExecutor serviceResetExecutor = (NdExecutor) newInstance();
		return serviceResetExecutor;
	}
}
