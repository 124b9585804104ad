/*
 * Base management bean that wraps one logging monitor and a parent bean name, both fixed at
 * construction. Level and enabled reads and writes forward directly to the monitor, so changes
 * take effect immediately with no copy kept here. Subclasses reach the monitor through the public
 * getter.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.NdMgmtBeanBase;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class NdLoggingMonitorMgmtBeanBase extends NdMgmtBeanBase
									implements NdLoggingMonitorMgmtBean {

	/**
	 * Final, so the bean stays bound to the same monitor for its whole lifetime.
	 */
	private final NdLoggingMonitor loggingMonitor;
	private final String parentName;
	
	protected NdLoggingMonitorMgmtBeanBase(NdServer targetServer, 
						NdLoggingMonitor targetLoggingMonitor,
						NdMgmtBeanPublisherFactory publisherFactory,
						String parentMgmtBeanName) {
		super(targetServer, publisherFactory);
		this.loggingMonitor = targetLoggingMonitor;
		parentName = parentMgmtBeanName;
	}

	public String getParentMgmtBeanName() {
		return parentName;
	}

	public String getLoggerMonitorName() {
		String result;
		String classFullName;
		int lastDotIndex;

		classFullName = getLoggingMonitor().getClass().getName();
		// The name comes from the runtime class, so subclasses report their own name; for example,
		// a.b.FooMonitor gives FooMonitor. With no dot, lastIndexOf returns -1 and the full name
		// is kept, and a nested class keeps its $ part.
		lastDotIndex = classFullName.lastIndexOf('.');
		result = classFullName.substring(lastDotIndex + 1);
		return (result);
	}
	
	public String getLogLevel() {
		return (getLoggingMonitor().getLogLevel());
	}

	public void setLogLevel(String levelName) {
		getLoggingMonitor().setLogLevel(levelName);
	}

	public String getLoggerName() {
		return (getLoggingMonitor().getLoggerName());
	}

	public boolean isEnabled() {
		return (getLoggingMonitor().isEnabled());
	}

	public void setEnabled(boolean enabled) {
		getLoggingMonitor().setEnabled(enabled);
		
	}

	
	/**
	 * The exception subclass casts this result, so it must return the exact object given to the
	 * constructor.
	 */
	public NdLoggingMonitor getLoggingMonitor() {
		return loggingMonitor;
	}


}
