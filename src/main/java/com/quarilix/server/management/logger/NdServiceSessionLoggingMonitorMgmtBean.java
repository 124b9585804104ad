package com.quarilix.server.management.logger;

/**
 * The JMX MBean interface that the server provides to monitor logging data of a service running in a service session
 * like the client contex id of the instance.
 */
public interface NdServiceSessionLoggingMonitorMgmtBean extends NdLoggingMonitorMgmtBean {

	/**
	 * The identifier for the client context in which the service is running (included with all logged data).
	 */
	public String[] getClientContextIds();

}
