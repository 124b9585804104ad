/*
 * Management bean that exposes an exception logging monitor's stack-trace settings. Every getter
 * and setter forwards directly to the monitor held by the parent class, so the bean stores no
 * values of its own. The parent's constructor must already have been given a monitor of the
 * exception type.
 */
package com.quarilix.server.management.logger;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.logging.NdExceptionLoggingMonitor;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public abstract class NdExceptionLoggingMonitorMgmtBeanBase extends
		NdLoggingMonitorMgmtBeanBase implements NdExceptionLoggingMonitorMgmtBean {

	protected NdExceptionLoggingMonitorMgmtBeanBase(
										NdServer targetServer, NdLoggingMonitor targetLogMonitor,
										NdMgmtBeanPublisherFactory publisherFactory, 
										String parentMgmtBeanName) {
		// The monitor is stored as a plain logging monitor by the parent; the narrower type is
		// recovered only when it is accessed.
		super(targetServer, targetLogMonitor, publisherFactory, parentMgmtBeanName);
	}

	public boolean isIncludeStackTraceInLogMessage() {
		return (getExceptionLoggingMonitor().isIncludeStackTraceInLogMessage());
	}

	public void setIncludeStackTraceInLogMessage(boolean enabled) {
		getExceptionLoggingMonitor().setIncludeStackTraceInLogMessage(enabled);
		return;
	}

	public boolean isIncludeAllStackTracesInLogMessage() {
		// The bean's plural property name maps onto the monitor's singular accessor, so renaming
		// either side breaks this pairing.
		return (getExceptionLoggingMonitor().isIncludeAllStackTraceInLogMessage());
	}

	public void setIncludeAllStackTracesInLogMessage(boolean enabled) {
		getExceptionLoggingMonitor().setIncludeAllStackTraceInLogMessage(enabled);
		return;
	}

	/**
	 * The cast throws ClassCastException on the first stack-trace call if the monitor passed to
	 * the constructor is not an exception logging monitor.
	 */
	protected NdExceptionLoggingMonitor getExceptionLoggingMonitor() {
		return ((NdExceptionLoggingMonitor)super.getLoggingMonitor());
	}
}
