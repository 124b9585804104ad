/*
 * Supplies the server's asynchronous exception listener through the NdFactory base; each
 * constructor chains down to the two-argument one, which chooses the implementation class.
 */
package com.quarilix.server.config;

import com.quarilix.system.NdExceptionListener;

public class NdServerAsyncExceptionMulticasterFactory extends NdFactory {
	public NdServerAsyncExceptionMulticasterFactory() {
		this(null);
	}

	public NdServerAsyncExceptionMulticasterFactory(String className) {
		this(className, new Object[0]);
	}

	public NdServerAsyncExceptionMulticasterFactory(String className,
	                                                Object[] mgmtBeans) {
		// A null class name selects the default multicaster class.
		super(className != null ? className : "com.quarilix.system.NdAsyncExceptionMulticaster",
		      mgmtBeans);
	}

	public NdExceptionListener newServerAsyncExceptionMulticaster() {
		// The cast throws ClassCastException if the created object is not an NdExceptionListener.
		return (NdExceptionListener) newInstance();
	}
}
