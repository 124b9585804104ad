/*
 * Local server exception carrying a server id and message, with an optional cause; both
 * constructors pass their arguments unchanged to the superclass.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServerId;

public class NdInvalidServerConfigurationException extends NdLocalServerException {

	public NdInvalidServerConfigurationException(NdServerId aServerId, String aMessage) {
		super(aServerId, aMessage);
	}

	public NdInvalidServerConfigurationException(NdServerId aServerId, String aMessage, Throwable aCause) {
		super(aServerId, aMessage, aCause);
	}
}
