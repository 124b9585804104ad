/*
 * Carries what a stateless service session needs to start: the client context id, which goes up to
 * the base class, plus an entry point id and its invocation arguments, which are stored and
 * returned as given.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServiceSessionInitializationInfo;

public class NdStatelessServiceSessionInitializationInfo extends NdServiceSessionInitializationInfo {
	private String entryPointId;
	private Object[] invocationArgs;
	
	public NdStatelessServiceSessionInitializationInfo(String clientContextId, String entryPointId, Object[] invocationArgs) {
		super(clientContextId);
		this.entryPointId = entryPointId;
		this.invocationArgs = invocationArgs;
	}
	
	public String getEntryPointId() {
		return entryPointId;
	}
	
	public Object[] getInvocationArgs() {
		return invocationArgs;
	}
}
