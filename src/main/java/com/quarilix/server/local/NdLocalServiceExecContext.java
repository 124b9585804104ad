/*
 * Holds the state of one local service run. The service and client context are fixed at
 * construction; the session id, agent, invocation count and pending-questions flag are filled in
 * later through setters. runAgent passes this same object to the agent's run method, so the agent
 * reads and updates the context it is given.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionId;

public class NdLocalServiceExecContext implements NdServiceExecContext {
	private NdService service;
	private NdServiceSessionId sessionId;
	private NdServiceAgent serviceAgent;
	private NdServiceClientContext serviceClientContext;
	private long invocationCount;
	/**
	 * Not set in the constructor, so Java defaults it to false until setPendingQuestions is
	 * called.
	 */
	private boolean pendingQuestions;
	
	public NdLocalServiceExecContext(
		NdService service, NdServiceClientContext serviceClientContext) {
		
		this.service = service;
		// Session id and agent start null; setSessionId and setServiceAgent fill them in.
		this.sessionId = null;
		this.serviceAgent = null;
		this.serviceClientContext = serviceClientContext;
		this.invocationCount = 0;
	}

	public NdService getService() {
		return service;
	}

	public NdServiceSessionId getServiceSessionId() {
		return sessionId;
	}

	public void setSessionId(NdServiceSessionId sessionId) {
		this.sessionId = sessionId;
	}
	
	public NdServiceAgent getServiceAgent() {
		return serviceAgent;
	}

	public void setServiceAgent(NdServiceAgent serviceAgent) {
		this.serviceAgent = serviceAgent;
	}

	public NdServiceClientContext getServiceClientContext() {
		return serviceClientContext;
	}
	
	public long getInvocationCount() {
		return invocationCount;
	}

	public void setInvocationCount(long invocationCount) {
		this.invocationCount = invocationCount;
	}
	
	public void runAgent() {
		// setServiceAgent must be called first; while the agent is still null, this call throws
		// NullPointerException.
		serviceAgent.run(this);
	}
	
	public boolean getPendingQuestions() {
		return pendingQuestions;
	}

	public void setPendingQuestions(boolean pendingQuestions) {
		this.pendingQuestions = pendingQuestions;
	}
	
}
