/*
 * Exposes a rules project loader management bean over JMX: the constructor hands the bean and
 * publisher to the superclass, and each getter, setter and action forwards to that bean through
 * one cast accessor without adding state or checks.
 */
package com.quarilix.server.deploy.manager.management.jmx;

import com.quarilix.server.deploy.manager.management.NdDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDefaultDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.jmx.NdJMXMgmt;

import java.util.Date;

/**
 * 
 * The JMX wrapper for the NdDMRulesProjectLoaderMgmtBean instance.  Joins the JMX Management
 * protocol with the current interface of a NdDMRulesProjectLoaderMgmtBean
 *
 */
public class NdJMXDMRulesProjectLoaderMgmt extends NdJMXMgmt implements NdJMXDMRulesProjectLoaderMgmtMBean {

	public NdJMXDMRulesProjectLoaderMgmt(NdDMRulesProjectLoaderMgmtBean mgmtBean,
			NdMgmtBeanPublisher publisher) {
		super((com.quarilix.server.management.NdMgmtBean) mgmtBean, publisher);
	}

	public String[] getServiceNames() {
		return getRulesProjectLoaderBean().getServiceNames();
	}

	public String getProjectId() {
		return getRulesProjectLoaderBean().getProjectId();
	}

	public String getProjectName() {
		return getRulesProjectLoaderBean().getProjectName();
	}

	/**
	 * The name goes to the bean without any check here, so null or empty values arrive as given.
	 */
	public void setProjectName(String name) {
		getRulesProjectLoaderBean().setProjectName(name);
	}
	
	public Date getProjectLastModifiedTime() {
		return getRulesProjectLoaderBean().getProjectLastModifiedTime();
	}

	public boolean isLastLoadSuccessful() {
		return getRulesProjectLoaderBean().isLastLoadSuccessful();
	}

	public String[] getErrorMessages() {
		return getRulesProjectLoaderBean().getErrorMessages();
	}

	public void requestReset() {
		getRulesProjectLoaderBean().requestReset();
	}

	public void delete() {
		getRulesProjectLoaderBean().delete();
	}

	/**
	 * Casts to the default implementation class rather than to the interface the constructor
	 * accepts, so every forwarded call needs the bean passed in to be that class or a subclass, or
	 * it fails with a ClassCastException.
	 */
	private NdDefaultDMRulesProjectLoaderMgmtBean getRulesProjectLoaderBean() { return (NdDefaultDMRulesProjectLoaderMgmtBean)this.getNdMgmtBean();}
	
}
