package com.quarilix.server.base;

/**
 * simple mutable holder for a server
 */
public class ServerHolder {
	
	/**
	 * Not synchronized, and may hold null, since neither the constructor nor the setter checks.
	 */
	private NdServer server;
	/**
	 * make one
	 * @parameter server
	 */
	public ServerHolder(NdServer server) {
		this.server = server;
	}
	/**
	 * getter
	 * @return server
	 */
	public NdServer getServer() {
		return server;
	}
	/**
	 * setter
	 * @parameter server
	 */
	public void setServer(NdServer server) {
		this.server = server;
	}
}
