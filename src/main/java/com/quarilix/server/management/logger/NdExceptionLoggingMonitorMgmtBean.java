/*
 * Management interface that adds two stack-trace switches for exception logging monitors to the
 * base logging-monitor operations.
 */
package com.quarilix.server.management.logger;

public interface NdExceptionLoggingMonitorMgmtBean extends NdLoggingMonitorMgmtBean {


	public abstract boolean isIncludeStackTraceInLogMessage();
	public abstract void setIncludeStackTraceInLogMessage(boolean enabled);
	
	public abstract boolean isIncludeAllStackTracesInLogMessage();
	public abstract void setIncludeAllStackTracesInLogMessage(boolean enabled);
	
}
