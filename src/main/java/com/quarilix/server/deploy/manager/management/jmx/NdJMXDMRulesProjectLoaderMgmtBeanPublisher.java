package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.management.jmx.NdJMXMgmtBeanPublisher;

/**
 * 
 * NdJMXDMRulesProjectLoaderMgmtBeanPublisher is the publisher provided
 * to an NdDMRulesProjectLoaderMgmtBean instance that wants to use JMX. It is responsible
 * for creating the JMX wrapper for the rules project loader.
 *
 */
public class NdJMXDMRulesProjectLoaderMgmtBeanPublisher extends NdJMXMgmtBeanPublisher {

	/**
	 * Returned as the bean type name seen by JMX viewers.
	 */
	static final String rulesProjectLoaderTypeName = "RulesProjectLoaderManagement";
	
	
	public NdJMXDMRulesProjectLoaderMgmtBeanPublisher(
			NdDMRulesProjectLoaderMgmtBean rulesProjectLoaderMgmtBean) {
		// The wrapper is built after the superclass constructor because it receives this
		// publisher. Until then the publisher has no wrapper.
		super((com.quarilix.server.management.NdMgmtBean) rulesProjectLoaderMgmtBean);
		this.setJmxMgmt(new NdJMXDMRulesProjectLoaderMgmt(rulesProjectLoaderMgmtBean,this));
	}
	protected String getDefaultBeanTypeName() {
		return rulesProjectLoaderTypeName;
	}

}
