package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.server.management.jmx.NdJMXMgmtBeanPublisher;

/**
 * 
 * NdJMXDMServerManagerMgmtBeanPublisher is the publisher provided
 * to an NdDMServerManagerMgmtBean instance that wants to use JMX. It is responsible
 * for creating the JMX wrapper for the deployment manager server manager.
 *
 */
public class NdJMXDMServerManagerMgmtBeanPublisher extends NdJMXMgmtBeanPublisher {

	/**
	 * Returned as the bean type name seen by JMX viewers.
	 */
	static final String serverManagerTypeName = "DeploymentManagerServerManagerManagement";
	
	public NdJMXDMServerManagerMgmtBeanPublisher(
			NdDMServerManagerMgmtBean serverManagerMgmtBean) {
		super((com.quarilix.server.management.NdMgmtBean) serverManagerMgmtBean);
		// Attached after the superclass constructor because the wrapper needs this publisher as
		// its argument.
		this.setJmxMgmt(new NdJMXDMServerManagerMgmt(serverManagerMgmtBean,this));
	}
	
	protected String getDefaultBeanTypeName() {
		return serverManagerTypeName;
	}
}
