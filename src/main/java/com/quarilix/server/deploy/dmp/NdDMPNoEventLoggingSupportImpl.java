/*
 * Implements the event logging interface with methods that do nothing, and getClientId returns
 * null; the constructor takes the same arguments as the logging implementation and ignores them.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.local.NdLocalServer;

public class NdDMPNoEventLoggingSupportImpl implements NdDMPEventLoggingSupport {

	public NdDMPNoEventLoggingSupportImpl(NdLocalServer localServer, String serviceId, String serviceType) {
	}

	@Override
	public void fireEvalStartEvent() {
	}

	@Override
	public void fireEvalErrorEvent(Throwable e) {
	}

	@Override
	public void fireEvalEndEvent(Object output) {
	}

	@Override
	public String getClientId() {
		return null;
	}

	@Override
	public void prepareEvalStartEvent(Object[] arguments, String soapOperationName) {
	}
}
