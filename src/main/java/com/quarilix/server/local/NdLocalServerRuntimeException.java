package com.quarilix.server.local;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.util.NdBaseObject;

public class NdLocalServerRuntimeException extends NdServerRuntimeException {	
	
	private NdServerId serverId;
	
	/**
	 * Every constructor sets the id here, because getMessage dereferences serverId.
	 */
	private void setServerId(NdServerId id) {
		NdBaseObject.advAssert(id != null);
		serverId = id;
	}
	
	public NdLocalServerRuntimeException(NdServerId id) {
		super();
		setServerId(id);
	}
	
	public NdLocalServerRuntimeException(NdServerId id, Throwable e) {
		super(e);
		setServerId(id);
	}
		
	public NdLocalServerRuntimeException(NdServerId id, String s) {
		super(s);
		setServerId(id);
	}
	
	public NdLocalServerRuntimeException(NdServerId id, String s, Throwable e) {
		super(s, e);
		setServerId(id);
	}
	
	static public NdLocalServerRuntimeException makeLocalServerRuntimeException(NdServerId id, Throwable e) {
		NdLocalServerRuntimeException result;
		
		// If the exception e is already a NdLocalServerRuntimeException, then just use it, otherwise create
		// a new NdLocalServerRuntimeException to wrap the exception and return it.
		if (e instanceof NdLocalServerRuntimeException) {
			// An existing local exception is returned as is, so it keeps its own server id and the
			// id argument is ignored.
			result = (NdLocalServerRuntimeException) e;
		} else {
			result = new NdLocalServerRuntimeException(id, e);
		}

		return result;
	}
	
	@Override
	public String getMessage() {
		// The server description always comes first; the message follows on a new line only when
		// it is non-empty.
		StringBuffer buffer = new StringBuffer(serverId.getDescription());
		String message = super.getMessage();
		
		// Only append message if there is one available
		if (message != null && message.length() > 0) {
			buffer.append("\n");
			buffer.append(message);
		}

		return buffer.toString();
	}
	
	public NdServerId getServerId() {
		return serverId;
	}
}
