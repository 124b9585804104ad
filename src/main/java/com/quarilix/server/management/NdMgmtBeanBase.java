package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

/**
 * NdMgmtBeanBase is the base implementation class for management beans that
 * expose data from a NdServer.
 **/
public abstract class NdMgmtBeanBase extends NdMgmtBase {
	
	protected final NdServer _server;

	// --------------------------------
	// Constructors
	// --------------------------------

	public NdMgmtBeanBase(NdServer server, NdMgmtBeanPublisherFactory publisherFactory) {
		super(publisherFactory);
		_server = server;
	}

	// --------------------------------
	// Implementation
	// --------------------------------

	public NdServer getServer() {
		return _server;
	}
	
	/**
	 * Works only when the server is an NdLocalServer; any other NdServer makes this cast throw
	 * ClassCastException.
	 */
	public NdMgmtBeanPublisherServer getPublisherServer() {
		return ((NdLocalServer)getServer()).getPublisherServer();
	}

}
