/*
 * Adds service agent events to the session bean dispatcher and routes each one to the bean bound
 * to its session id; unlike the other event kinds, no per-bean enable flag is checked.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;

public class NdRuleServiceSessionBeanDispatcher  extends NdServiceSessionBeanDispatcher implements NdServiceAgentListener {
		
	public NdRuleServiceSessionBeanDispatcher(String clientContextId) {
		super(clientContextId);
	}

	public void onServiceAgentEvent(NdServiceAgentEvent e) {
		NdServiceSessionMgmtBean bean = getActiveBean(String.valueOf(e.getServiceSessionId().getId()));
		if (bean != null)
			((NdServiceAgentListener)bean).onServiceAgentEvent(e);	
	}
}
