/*
 * Management contract for one logging monitor, covering its identity, its parent bean's name, its
 * log level and its enabled switch, plus a delete operation.
 */
package com.quarilix.server.management.logger;

public interface NdLoggingMonitorMgmtBean  {

	public abstract void delete();
	
	public abstract String getParentMgmtBeanName();
	
	public abstract String getLoggerMonitorName();

	public abstract String getLoggerName();
	
	public abstract String getLogLevel();

	public abstract void setLogLevel(String levelName);
	
	public abstract boolean isEnabled();
	
	public abstract void setEnabled(boolean enabled);

	
}
