/*
 * Extends the deployment manager management contract for JMX, adding a getter for the bean's
 * registered object name.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDeploymentManagerMgmtBean;

import javax.management.ObjectName;

public interface NdJMXDeploymentManagerMgmtMBean extends
		NdDeploymentManagerMgmtBean {

	public ObjectName getBeanObjectName();
}
