package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMProjectCacheStoreMgmtBean;
import com.quarilix.server.management.jmx.NdJMXMgmtBeanPublisher;

/**
 * 
 * NdJMXDMProjectCacheStoreMgmtBeanPublisher is the publisher provided
 * to an NdDMProjectCacheStoreMgmtBean instance that wants to use JMX. It is responsible
 * for creating the JMX wrapper for the project cache store.
 *
 */
public class NdJMXDMProjectCacheStoreMgmtBeanPublisher extends NdJMXMgmtBeanPublisher {

	/**
	 * Returned as the bean type name, so changing it changes how JMX viewers identify the bean.
	 */
	static final String projectCacheStoreTypeName = "ProjectCacheStoreManagement";
	
	
	public NdJMXDMProjectCacheStoreMgmtBeanPublisher(
			NdDMProjectCacheStoreMgmtBean projectCacheStoreMgmtBean) {
		// Chains with a null wrapper because the wrapper needs this publisher, which cannot be
		// passed before the superclass constructor runs. The wrapper is attached right after.
		this(projectCacheStoreMgmtBean,null);
		this.setJmxMgmt(new NdJMXDMProjectCacheStoreMgmt(projectCacheStoreMgmtBean,this));
	}
	
	public NdJMXDMProjectCacheStoreMgmtBeanPublisher(
			NdDMProjectCacheStoreMgmtBean mgmtBean,
			NdJMXDMProjectCacheStoreMgmt jmxMgmt) {
		super((com.quarilix.server.management.NdMgmtBean) mgmtBean,jmxMgmt);
	}

	
	/**
	 * Get string that JMX wiewers use to identify this type for NdDMProjectCacheStoreMgmtBean
	 */
	protected String getDefaultBeanTypeName() {
		return projectCacheStoreTypeName;
	}

}
