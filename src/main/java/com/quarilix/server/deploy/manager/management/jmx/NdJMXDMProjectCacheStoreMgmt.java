/*
 * Exposes a project cache store management bean over JMX by forwarding each listing, clean and
 * reload operation unchanged to that bean, which the superclass holds after the constructor hands
 * it over together with the publisher. Every operation reaches the bean through one cast accessor,
 * so the wrapper keeps no state of its own.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMProjectCacheStoreMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.jmx.NdJMXMgmt;

/**
 * 
 * NdJMXDMProjectCacheStoreMgmt is the JMX wrapper for NdDMProjectCacheStoreMgmtBean.  
 *
 */
public class NdJMXDMProjectCacheStoreMgmt extends NdJMXMgmt implements
		NdJMXDMProjectCacheStoreMgmtMBean {

	public NdJMXDMProjectCacheStoreMgmt(NdDMProjectCacheStoreMgmtBean mgmtBean,
			NdMgmtBeanPublisher publisher) {
		super((com.quarilix.server.management.NdMgmtBean) mgmtBean, publisher);
	}

	public String[] getCachedProjectInfos() {
		return getProjectCacheStoreBean().getCachedProjectInfos();
	}

	public void cleanAllProjects() {
		getProjectCacheStoreBean().cleanAllProjects();
	}

	public void cleanProjects(String serviceName) {
		getProjectCacheStoreBean().cleanProjects(serviceName);
	}

	public void cleanProject(String serviceName, String projectId) {
		getProjectCacheStoreBean().cleanProject(serviceName, projectId);
	}

	/**
	 * Any exception from the reload passes straight back to the JMX caller, since nothing here
	 * catches it.
	 */
	public void reloadProjects(String serviceName) throws Exception {
		getProjectCacheStoreBean().reloadProjects(serviceName);
	}

	public void reloadProject(String serviceName, String projectId) throws Exception {
		getProjectCacheStoreBean().reloadProject(serviceName, projectId);
	}
	
	private NdDMProjectCacheStoreMgmtBean getProjectCacheStoreBean() { return (NdDMProjectCacheStoreMgmtBean)this.getNdMgmtBean();}

}
