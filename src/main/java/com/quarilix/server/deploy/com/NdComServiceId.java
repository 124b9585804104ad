/*
 * Wraps a Java service id for COM by extending NdServiceId and forwarding every query to a
 * separate implementation object. connect supplies that object and the wrapper factory, and it
 * must run before any other call, because until then implementation is null and each forwarding
 * method throws NullPointerException. equals and hashCode also forward, so a wrapper matches the
 * Java id it wraps. castTo and getServerId go back through the factory, so nested values also
 * reach COM as wrappers.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.util.NdBaseObject;
import com.ms.com._Guid;

public class NdComServiceId extends NdServiceId implements NdComWrapper {

	/**
	 * The real NdServiceId; stays null until connect sets it.
	 */
	private Object implementation;
	private ComWrapperFactory comWrapperFactory;

	private NdServiceId getServiceIdImpl() {
		return (NdServiceId)implementation;
	}
	
	protected ComWrapperFactory getComWrapperFactory() {
		return comWrapperFactory;
	}
	
	//
	// implementation of NdServiceId
	//

	/*
	 * This class is only a wrapper; if it is ever constructed directly,
	 * placeholder values are used.
	 */
	public NdComServiceId() {
		// These values only satisfy the superclass constructor. Every overridden getter reads
		// implementation instead, so they are never reported.
		super(new NdServerId("Unknown"),"Unknown");
	}

	//
	// implementation of NdComWrapper
	//

	public void connect(
		Object implementation,
		ComWrapperFactory comWrapperFactory) {
		
		this.implementation = implementation;
		this.comWrapperFactory = comWrapperFactory;
	}

	public NdComWrapper getComWrapper() {
		return this;
	}

	public Object getJavaImplementation() {
		return implementation;
	}

	// Java-specific methods:

	public boolean isInstanceOf(String className)
	throws ClassNotFoundException {
		// Tests the wrapped Java object, not this wrapper. An unknown class name throws
		// ClassNotFoundException.
		return Class.forName(className).isInstance(implementation);
	}

	public NdComWrapper castTo(String className)
	throws ClassNotFoundException, ClassCastException {

		Class clazz = Class.forName(className);

		// Wraps the same Java object again under another type, so the caller gets a new wrapper,
		// not this one recast.
		return comWrapperFactory.wrapAs(implementation, clazz);
	}

	public String getClassName() {
		return implementation.getClass().getName();
	}

	public String toString() {
		return implementation.toString();
	}

	public boolean equals(Object other) {

		// Unwrapping first lets two wrappers of the same id compare equal, as well as a wrapper
		// and the raw Java id.
		if (other instanceof NdComWrapper)
			other = ((NdComWrapper)other).getJavaImplementation();
		
		return NdBaseObject.areEqual(getServiceIdImpl(), other);
	}
	
	public int hashCode() {
		// Uses the wrapped id's hash, matching equals, so a wrapper and its Java id fall in the
		// same Hashtable bucket.
		return getServiceIdImpl().hashCode();
	}

	//
	// Implementation of NdServiceId
	//

	public String getIdentifierString() {
		return getServiceIdImpl().getIdentifierString();
	}

	public String getServiceName() {
		return getServiceIdImpl().getServiceName();
	}

	public NdServerId getServerId() {
		// The server id is wrapped too, so COM never sees the raw Java NdServerId.
		return (NdServerId)getComWrapperFactory().wrapAs(
			getServiceIdImpl().getServerId(), NdServerId.class);
	}

	public String getDescription() {
		return getServiceIdImpl().getDescription();
	}

	public static final _Guid clsid =
		new _Guid("{C0283D4B-3186-4e31-B855-8A74BE1EDCDC}");

}
