/*
 * Extends the project cache store management contract for JMX, adding a getter for the name the
 * bean is registered under.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMProjectCacheStoreMgmtBean;

import javax.management.ObjectName;

public interface NdJMXDMProjectCacheStoreMgmtMBean
		extends NdDMProjectCacheStoreMgmtBean {

	public ObjectName getBeanObjectName();
}
