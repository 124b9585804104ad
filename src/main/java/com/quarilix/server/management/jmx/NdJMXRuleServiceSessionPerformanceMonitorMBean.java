package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdRuleServiceSessionPerformanceMonitorBean;

import javax.management.ObjectName;

/**
 * JMX management interface for the rule performance monitor.
 */
public interface NdJMXRuleServiceSessionPerformanceMonitorMBean extends NdRuleServiceSessionPerformanceMonitorBean
{
	/**
	 * Returns the MBean object name for registration with the MBean server.
	 */
	ObjectName getBeanObjectName();
}
