/*
 * Extends the rules project loader management contract for JMX, adding getters for the bean's
 * registered name and project modification time.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMRulesProjectLoaderMgmtBean;

import java.util.Date;

import javax.management.ObjectName;

public interface NdJMXDMRulesProjectLoaderMgmtMBean extends
		NdDMRulesProjectLoaderMgmtBean {

	public ObjectName getBeanObjectName();

	/**
	 * Under JMX getter naming this surfaces as a readable attribute called
	 * ProjectLastModifiedTime.
	 */
	public Date getProjectLastModifiedTime();
}
