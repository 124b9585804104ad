/*
 * Receives service agent events and forwards each one to the handler that the factory supplies.
 * The handler is initialised with the server and service at construction. When debug mode is on,
 * each event is also printed.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;

public class NdDMPRuleFiredListener implements NdServiceAgentListener {
	
	public NdDMPRuleFiredListener (final NdServer server, final NdService service) {
		this.eventHandler = NdDMPServiceAgentEventHandlerFactory.getServiceAgentEventHandler();
		this.eventHandler.init(server, service);
	}

	@Override
	public void onServiceAgentEvent(final NdServiceAgentEvent serviceAgentEvent) {
		if (this.logEvents) {
			System.out.println("Firing rule logging event: " + serviceAgentEvent);
		}
		
		if (this.dispatchEnabled) {
			this.eventHandler.onServiceAgentEvent(serviceAgentEvent);
		}
	}
	
	/**
	 * Both flags are read once per listener, so changing debug or DMP state later has no effect on
	 * an existing listener.
	 */
	private final boolean logEvents = NdDMPUtil.isDebugDmp();
	private final boolean dispatchEnabled = NdDMPUtil.isInDmpComponent();
	
	private NdDMPServiceAgentEventHandler eventHandler;
}
