/*
 * Gives COM callers a view of a Java service-manager event. Each getter forwards to the wrapped
 * NdServiceManagerEvent. The SERVICE_* getters return the Java type constants for comparison with
 * getType(). Server and service ids are wrapped again through the factory before they are
 * returned.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.ms.com._Guid;

public class NdComServiceManagerEvent extends NdComEventObject {

	/**
	 * Throws ClassCastException unless the wrapper was connected to an NdServiceManagerEvent.
	 */
	private NdServiceManagerEvent getServiceManagerEvent() {
		return (NdServiceManagerEvent)super.getJavaImplementation();
	}
	
	/**
	 * Like the getters below it, returns the Java constant unchanged, so COM values always match
	 * the Java event types.
	 */
	public int getSERVICE_CREATION_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_CREATION_REQUESTED;
	}
	
	public int getSERVICE_CREATED() {
		return NdServiceManagerEvent.SERVICE_CREATED;
	}

	public int getSERVICE_INITIALIZED() {
		return NdServiceManagerEvent.SERVICE_INITIALIZED;
	}
	
	public int getSERVICE_STOP_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_STOP_REQUESTED;
	}

	public int getSERVICE_STOPPED() {
		return NdServiceManagerEvent.SERVICE_STOPPED;
	}
	
	public int getSERVICE_RESET_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_RESET_REQUESTED;
	}
	
	public int getSERVICE_RESET() {
		return NdServiceManagerEvent.SERVICE_RESET;
	}
	
	public int getSERVICE_ABORT_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_ABORT_REQUESTED;
	}
	
	public int getSERVICE_ABORTED() {
		return NdServiceManagerEvent.SERVICE_ABORTED;
	}
	
	public int getSERVICE_SUSPEND_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_SUSPEND_REQUESTED;
	}

	public int getSERVICE_SUSPENDED() {
		return NdServiceManagerEvent.SERVICE_SUSPENDED;
	}

	public int getSERVICE_RESUME_REQUESTED() {
		return NdServiceManagerEvent.SERVICE_RESUME_REQUESTED;
	}
	
	public int getSERVICE_RESUMED() {
		return NdServiceManagerEvent.SERVICE_RESUMED;
	}

	/**
	 * The code the SERVICE_* getters let callers decode.
	 */
	public int getType() {
		return getServiceManagerEvent().getType();
	}
	
	public NdServerId getServerId() {
		// Asks the factory to wrap the Java server id as NdServerId, so the caller never gets the
		// raw Java object.
		return (NdServerId)getComWrapperFactory().wrapAs(
			getServiceManagerEvent().getServerId(),
			NdServerId.class);
	}
	
	public NdServiceId getServiceId() {
		// Wrapped the same way as the server id, so COM gets an NdServiceId wrapper.
		return (NdServiceId)getComWrapperFactory().wrapAs(
			getServiceManagerEvent().getServiceId(), 
			NdServiceId.class);
	}
	
	/**
	 * Passes any type code through unchanged, so callers can get the text for a type other than
	 * this event's own. The overload below takes no code and asks the wrapped event about itself.
	 */
	public String getUnlocalizedTypeString(int eventType) {
		return
			getServiceManagerEvent().getUnlocalizedTypeString(eventType);
	}
	
	public String getUnlocalizedTypeString() {
		return getServiceManagerEvent().getUnlocalizedTypeString();
	}
	
	/**
	 * Returned straight from the Java event with no conversion in this wrapper.
	 */
	public String getTypeString() {
		return getServiceManagerEvent().getTypeString();
	}
	
	public String getMessage() {
		return getServiceManagerEvent().getMessage();
	}
	
	public static final _Guid clsid = new _Guid("{B6F2C668-D1A6-407e-8979-2EFC768B1CD9}");

}
