/*
 * Wraps a Java service session id for COM by extending NdServiceSessionId and forwarding every
 * query to a separate implementation object. connect supplies that object and the factory, and it
 * must come first, because each forwarding method throws NullPointerException while implementation
 * is null. equals and hashCode forward too, so a wrapper and the Java session id it wraps match in
 * comparisons and hashed lookups. castTo goes back through the factory to wrap the same object
 * under another type.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.util.NdBaseObject;
import com.ms.com._Guid;

public class NdComServiceSessionId extends NdServiceSessionId implements NdComWrapper {

	/**
	 * The real NdServiceSessionId; null until connect runs.
	 */
	private Object implementation;
	private ComWrapperFactory comWrapperFactory;

	private NdServiceSessionId getServiceSessionIdImpl() {
		return (NdServiceSessionId)implementation;
	}
	
	protected ComWrapperFactory getComWrapperFactory() {
		return comWrapperFactory;
	}
	
	//
	// implementation of NdServiceSessionId
	//

	/*
	 * This class is only a wrapper; if it is ever constructed directly,
	 * a placeholder id is used.
	 */
	public NdComServiceSessionId() {
		// The 0 only satisfies the superclass constructor. getId and the other getters read
		// implementation, so this value is never reported.
		super(0);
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
		// Checks the wrapped Java object, not this wrapper. An unknown class name throws
		// ClassNotFoundException.
		return Class.forName(className).isInstance(implementation);
	}

	public NdComWrapper castTo(String className)
	throws ClassNotFoundException, ClassCastException {

		Class clazz = Class.forName(className);

		// Returns a new wrapper of the same Java object under the named type, not this instance.
		return comWrapperFactory.wrapAs(implementation, clazz);
	}

	public String getClassName() {
		return implementation.getClass().getName();
	}

	public String toString() {
		return implementation.toString();
	}

	public boolean equals(Object other) {

		// Unwrapping first makes two wrappers of the same session id equal, and a wrapper equal to
		// the raw id.
		if (other instanceof NdComWrapper)
			other = ((NdComWrapper)other).getJavaImplementation();
		
		return NdBaseObject.areEqual(getServiceSessionIdImpl(), other);
	}
	
	public int hashCode() {
		// Hashes the wrapped id, matching equals, so wrapper and raw id hash alike.
		return getServiceSessionIdImpl().hashCode();
	}

	//
	// Implementation of NdServiceSessionId
	//

	public int getId() {
		return getServiceSessionIdImpl().getId();
	}
	
	public String getIdentifierString() {
		return getServiceSessionIdImpl().getIdentifierString();
	}

	public String getDescription() {
		return getServiceSessionIdImpl().getDescription();
	}

	public static final _Guid clsid =
		new _Guid("{CDD4A84B-223D-43aa-B97C-7DF2B124C0AF}");

}
