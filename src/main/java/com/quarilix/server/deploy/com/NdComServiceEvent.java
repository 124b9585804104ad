/*
 * Gives COM callers a view of a Java service event by forwarding each getter to the wrapped
 * NdServiceEvent. The AGENT_* getters return the Java type constants, so callers can compare
 * getType() against them without hard-coding numbers.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceId;
import com.ms.com._Guid;

public class NdComServiceEvent extends NdComEventObject {
	
	/**
	 * Fails with ClassCastException unless the wrapper was connected to an NdServiceEvent.
	 */
	private NdServiceEvent getServiceEvent() {
		return (NdServiceEvent)super.getJavaImplementation();
	}
	
	public int getAGENT_ADDED() {
		return NdServiceEvent.AGENT_ADDED;
	}
	
	public int getAGENT_REMOVED() {
		return NdServiceEvent.AGENT_REMOVED;
	}
	
	public int getAGENT_EXECUTING() {
		return NdServiceEvent.AGENT_EXECUTING;
	}
	
	public int getAGENT_DONE() {
		return NdServiceEvent.AGENT_DONE;
	}
	
	public int getAGENT_FREE() {
		return NdServiceEvent.AGENT_FREE;
	}
	
	public int getAGENT_REINITIALIZED() {
		return NdServiceEvent.AGENT_REINITIALIZED;
	}
	
	public int getType() {
		return getServiceEvent().getType();
	}
	
	public NdServiceId getServiceId() {
		// Asks the factory to wrap the Java service id as NdServiceId, so the caller gets a
		// wrapper such as NdComServiceId instead of the raw Java object.
		return (NdServiceId)getComWrapperFactory().wrapAs(getServiceEvent().getServiceId(), NdServiceId.class);
	}
	
	public String getTypeString() {
		return getServiceEvent().getTypeString();
	}
	
	public String getMessage() {
		return getServiceEvent().getMessage();
	}
	
	public static final _Guid clsid = new _Guid("{0EA9BA75-FFEB-4afa-B91A-C40DB13D712F}");


}
