/*
 * Exposes a deployment manager management bean over JMX with notification support from its
 * superclass, forwarding queries for the names of related server manager, cache store, logger and
 * project loader beans, logger creation, the notification switch and reset requests to the bean.
 * Each method reaches the bean through a single cast accessor, so the wrapper keeps no state and
 * adds no checks.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDeploymentManagerMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.jmx.NdJMXNotificationMgmt;

/**
 * 
 * The JMX wrapper for the NdDeploymentManagerMgmtBean.  Joins the JMX Management
 * protocol with the current interface of a NdDeploymentManagerMgmtBean
 *
 */
public class NdJMXDeploymentManagerMgmt extends NdJMXNotificationMgmt implements
		NdJMXDeploymentManagerMgmtMBean {

	public NdJMXDeploymentManagerMgmt(NdDeploymentManagerMgmtBean mgmtBean,
			NdMgmtBeanPublisher publisher) {
		super((com.quarilix.server.management.NdMgmtBean) mgmtBean, publisher);
	}

	public String[] getServerManagerMgmtBeanNames() {
		return getDeploymentManagerBean().getServerManagerMgmtBeanNames();
	}
	public String getCacheStoreMgmtBeanName() {
		return getDeploymentManagerBean().getCacheStoreMgmtBeanName();
	}
	public String[] getDMLoggerMgmtBeanNames() {
		return getDeploymentManagerBean().getDMLoggerMgmtBeanNames();
	}
	public void createDefaultDeploymentManagerLogger(String mgmtName) {
		getDeploymentManagerBean().createDefaultDeploymentManagerLogger(mgmtName);
	}
	/**
	 * The logger class name and management name pass through as given; whatever is done with the
	 * class name happens in the bean.
	 */
	public void createDeploymentManagerLogger(String loggerClassname,
			String mgmtName) {
		getDeploymentManagerBean().createDeploymentManagerLogger(loggerClassname,mgmtName);
	}
	public void createDefaultExceptionLogger(String mgmtName) {
		getDeploymentManagerBean().createDefaultExceptionLogger(mgmtName);
	}
	public void createExceptionLogger(String loggerClassname,
			String mgmtName) {
		getDeploymentManagerBean().createExceptionLogger(loggerClassname,mgmtName);
	}
	/**
	 * Forwards the flag to the bean, so the bean, not this wrapper, holds the notification setting
	 * that the getter below reads back.
	 */
	public void setNotificationEnabled(boolean enabled) {
		getDeploymentManagerBean().setNotificationEnabled(enabled);
	}
	
	public boolean isNotificationEnabled() {
		return getDeploymentManagerBean().isNotificationEnabled();
	}
	public void requestReset(String projectName) {
		getDeploymentManagerBean().requestReset(projectName);
	}
	
	public String[] getProjectLoaderMgmtBeanNames() {
		return getDeploymentManagerBean().getProjectLoaderMgmtBeanNames();
	}

	private NdDeploymentManagerMgmtBean getDeploymentManagerBean() { return (NdDeploymentManagerMgmtBean)this.getNdMgmtBean();}
}
