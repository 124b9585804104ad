/*
 * Extends the server manager management contract for JMX, adding a getter for the bean's
 * registered object name.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;

import javax.management.ObjectName;

public interface NdJMXDMServerManagerMgmtMBean extends
		NdDMServerManagerMgmtBean {

	public ObjectName getBeanObjectName();
}
