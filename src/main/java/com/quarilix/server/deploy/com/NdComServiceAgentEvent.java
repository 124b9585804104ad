/*
 * Exposes a service agent event to COM. The service and session ids come back as wrappers made by
 * the factory and cast to the id types, while the client context id is returned as a plain string.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceSessionId;
import com.ms.com._Guid;

public class NdComServiceAgentEvent extends NdComEventObject {
	public static final _Guid clsid =
		new _Guid("{932570AA-8DE1-4bc9-B186-323A2E906EA2}");

	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdServiceAgentEvent getServiceAgentEvent() {
		return (NdServiceAgentEvent) super.getJavaImplementation();
	}
	
	public NdServiceId getServiceId() {
	    // This cast holds only if the factory's wrapper for this id type is itself an NdServiceId.
	    return (NdServiceId) getComWrapperFactory().wrapAs(getServiceAgentEvent().getServiceId(), NdServiceId.class);
	}
	
	public NdServiceSessionId getServiceSessionId() {
	    return (NdServiceSessionId) getComWrapperFactory().wrapAs(getServiceAgentEvent().getServiceSessionId(), NdServiceSessionId.class);
	}
	
	public String getClientContextId() {
	    return getServiceAgentEvent().getClientContextId();
	}
}
