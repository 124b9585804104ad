/*
 * A session state handler whose read and clone operations delegate to NdServiceSessionDeployment.
 * Two package-private helpers consult the initial state provider of a persistable service agent.
 * needsCloning asks that provider whether the session must be cloneable, and
 * prepareCloneableSession registers the exec context as the cloneable session when the provider
 * has cloning enabled.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.SessionStateHandler;
import com.quarilix.util.NdCloneException;

import java.io.IOException;

class SessionCloneHandler implements SessionStateHandler {

	@Override
	public void readState(byte[] serializedSessionData, NdServiceExecContext execContext) throws IOException, ClassNotFoundException {
		// Restores the serialized bytes into the given exec context.
		NdServiceSessionDeployment.restoreSessionState(serializedSessionData, execContext);
	}

	@Override
	public void cloneState(NdServiceExecContext source, NdServiceExecContext target) throws NdCloneException {
		NdServiceSessionDeployment.copySessionState(source, target);
	}

	boolean needsCloning(NdServiceExecContext execContext) {
		// Stays false when the agent is not persistable or when it has no initial state provider.
		boolean needsCloning = false;
		NdServiceAgent serviceAgent = execContext.getServiceAgent();
		if(serviceAgent instanceof NdPersistableServiceAgent) {
			NdServiceSessionInitialStateProvider serviceSessionInitialStateProvider = ((NdPersistableServiceAgent)serviceAgent).getServiceSessionInitialStateProvider();
			if(serviceSessionInitialStateProvider != null) {
				needsCloning = serviceSessionInitialStateProvider.needsCloneableSession();
			}
		}
		return needsCloning;
	}

	void prepareCloneableSession(NdServiceExecContext execContext) {
		NdServiceAgent serviceAgent = execContext.getServiceAgent();
		if(serviceAgent instanceof NdPersistableServiceAgent) {
			NdServiceSessionInitialStateProvider serviceSessionInitialStateProvider = ((NdPersistableServiceAgent)serviceAgent).getServiceSessionInitialStateProvider();
			// Gated by isCloningEnabled, which is a separate check from the needsCloneableSession
			// flag that needsCloning reads.
			if(serviceSessionInitialStateProvider != null && serviceSessionInitialStateProvider.isCloningEnabled()) {
				serviceSessionInitialStateProvider.setCloneableSession(execContext);
			}
		}
	}

}
