/*
 * Gives COM callers a view of a Java service print event by forwarding to the wrapped
 * NdServicePrintEvent. The service id and session id are wrapped again through the factory, while
 * the client context id and message are returned as plain strings.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.ms.com._Guid;

public class NdComServicePrintEvent extends NdComEventObject {

	/**
	 * Throws ClassCastException unless the wrapper was connected to an NdServicePrintEvent.
	 */
	private NdServicePrintEvent getServicePrintEvent() {
		return (NdServicePrintEvent)super.getJavaImplementation();
	}

	public NdServiceId getServiceId() {
		return (NdServiceId)getComWrapperFactory().wrapAs(
			getServicePrintEvent().getServiceId(), NdServiceId.class);
	}

	public NdServiceSessionId getServiceSessionId() {
		// Wrapped as NdServiceSessionId, so COM gets a wrapper such as NdComServiceSessionId
		// instead of the Java object.
		return (NdServiceSessionId)getComWrapperFactory().wrapAs(
			getServicePrintEvent().getServiceSessionId(),
			NdServiceSessionId.class);
	}
	
	public String getClientContextId() {
		return getServicePrintEvent().getClientContextId();
	}
	
	public String getMessage() {
		return getServicePrintEvent().getMessage();
	}
	
	public static final _Guid clsid = new _Guid("{C734A707-03C9-4efb-A439-1FE8AD0FD9CD}");

}
