/*
 * Gives COM callers a view of a Java service session event. Getters forward to the wrapped
 * NdServiceSessionEvent. The TYPE_SESSION_* getters return the Java constants for comparison with
 * getType(), and the session id is wrapped again through the factory before it is returned.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.ms.com._Guid;

public class NdComServiceSessionEvent extends NdComEventObject {

	/**
	 * Throws ClassCastException unless the wrapper was connected to an NdServiceSessionEvent.
	 */
	private NdServiceSessionEvent getServiceSessionEvent() {
		return (NdServiceSessionEvent)super.getJavaImplementation();
	}
	
	public int getTYPE_SESSION_CREATED() {
		return NdServiceSessionEvent.TYPE_SESSION_CREATED;
	}
	
	public int getTYPE_SESSION_RELEASED() {
		return NdServiceSessionEvent.TYPE_SESSION_RELEASED;
	}
	
	public int getTYPE_SESSION_SUSPENDED() {
		return NdServiceSessionEvent.TYPE_SESSION_SUSPENDED;
	}
	
	public int getTYPE_SESSION_EXECUTING() {
		return NdServiceSessionEvent.TYPE_SESSION_EXECUTING;
	}
	
	public int getType() {
		return getServiceSessionEvent().getType();
	}

	public NdServiceSessionId getServiceSessionId() {
		// Asks the factory to wrap the Java session id as NdServiceSessionId, so COM never gets
		// the raw Java object.
		return (NdServiceSessionId)getComWrapperFactory().wrapAs(
			getServiceSessionEvent().getServiceSessionId(), 
			NdServiceSessionId.class);
	}
	
	public String getClientContextId() {
		return getServiceSessionEvent().getClientContextId();
	}
	
	public static final _Guid clsid = new _Guid("{82F1A5CF-4D00-4937-9487-22B712B417EB}");

}
