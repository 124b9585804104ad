/*
 * Exposes a deployment manager's server manager bean over JMX, forwarding the name queries and the
 * per-server reset request unchanged to the bean the superclass holds.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.jmx.NdJMXMgmt;

/**
 * 
 * The JMX wrapper for the NdDMServerManagerMgmtBean instance.  Joins the JMX Management
 * protocol with the current interface of an NdDMServerManagerMgmtBean
 *
 */
public class NdJMXDMServerManagerMgmt extends NdJMXMgmt implements
		NdJMXDMServerManagerMgmtMBean {

	public NdJMXDMServerManagerMgmt(NdDMServerManagerMgmtBean mgmtBean,
			NdMgmtBeanPublisher publisher) {
		super((com.quarilix.server.management.NdMgmtBean) mgmtBean, publisher);
	}

	public String getServerManagerName() {
		return getServerManagerBean().getServerManagerName();
	}

	public String[] getRegisteredServerNames() {
		return getServerManagerBean().getRegisteredServerNames();
	}

	/**
	 * The server name goes to the bean as given; no lookup against the registered names happens
	 * here.
	 */
	public void requestReset(String serverName) {
		getServerManagerBean().requestReset(serverName);
	}

	private NdDMServerManagerMgmtBean getServerManagerBean() { return (NdDMServerManagerMgmtBean)this.getNdMgmtBean();}

}
