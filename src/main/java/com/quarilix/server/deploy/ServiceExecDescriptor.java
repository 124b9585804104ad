/*
 * Holds the service, the client context id and the related contexts for one service execution. It
 * is built either from a deployment plus a class-loading context, or from an existing exec
 * context.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.util.NdClassLoadingContext;

public class ServiceExecDescriptor {
	private NdSynchronousStatefulServerDeployment deployment;
	private NdServiceExecContext execContext;
	private NdService service;
	private String clientContextId;
	private NdClassLoadingContext classLoadingContext;

	/**
	 * This form leaves execContext null.
	 */
	public ServiceExecDescriptor(NdSynchronousStatefulServerDeployment deployment, NdService service, String clientContextId, NdClassLoadingContext classLoadingContext) {
		this.deployment = deployment;
		this.service = service;
		this.clientContextId = clientContextId;
		this.classLoadingContext = classLoadingContext;
	}
	
	/**
	 * The service and client context id are read from the exec context. The deployment stays null,
	 * and the class-loading context is never set, so getClassLoadingContext returns null.
	 */
	public ServiceExecDescriptor(NdServiceExecContext execContext) {
		this.execContext = execContext;
		this.deployment = null;
		this.service = this.execContext.getService();
		this.clientContextId = this.execContext.getServiceClientContext().getClientContextId();
	}

	public NdSynchronousStatefulServerDeployment getDeployment() {
		return deployment;
	}

	public NdServiceExecContext getExecContext() {
		return execContext;
	}

	public NdService getService() {
		return service;
	}

	public String getClientContextId() {
		return clientContextId;
	}
	
	public NdClassLoadingContext getClassLoadingContext() {
		return classLoadingContext;
	}

}
