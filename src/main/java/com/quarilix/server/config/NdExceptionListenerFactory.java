package com.quarilix.server.config;

import com.quarilix.system.NdExceptionListener;

/**
 * NdExceptionListenerFactory is the factory for the server exception listener.
 */
public class NdExceptionListenerFactory extends NdFactory {

	public NdExceptionListenerFactory() {
		this(null);
	}

	public NdExceptionListenerFactory(String className) {
		this(className, new Object[0]);
	}

	public NdExceptionListenerFactory(String className, Object[] methodArg) {
		// A null class name falls back to NdDefaultExceptionListener.
		super(className != null ? className : "com.quarilix.system.NdDefaultExceptionListener",
			methodArg);
	}

	/**
	 * Returns a new instance of the Exception Listener Java Bean.
	 * @return NdExceptionListener - the new instance of the Exception Listener Java Bean.
	 */    
	public NdExceptionListener newExceptionListener() {
		// This throws ClassCastException if the configured class does not implement
		// NdExceptionListener.
		return (NdExceptionListener) newInstance();
	}
}
