package com.quarilix.server.config;

import com.quarilix.server.util.NdEventFilter;

/**
 * NdEventFilterFactory is the factory for the event filter.
 */
public class NdEventFilterFactory extends NdFactory {

	public NdEventFilterFactory() {
		this(null);
	}

	public NdEventFilterFactory(String className) {
		this(className, new Object[0]);
	}

	public NdEventFilterFactory(String className, Object[] methodArg) {
		// A null class name is passed through with no default implementation.
		super(className, methodArg);
	}

	/**
	 * Returns a new instance of the Event Filter Java Bean.
	 * @return NdEventFilter  The new instance of the Event Filter Java Bean.
	 */    
	public NdEventFilter newEventFilter() {
		// This throws ClassCastException if the configured class is not an NdEventFilter.
		return (NdEventFilter) newInstance();
	}
}
