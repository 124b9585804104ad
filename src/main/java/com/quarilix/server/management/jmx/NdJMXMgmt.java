package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;

import javax.management.ObjectName;

/**
 * JMX implementation of the <code>NdMgmtBean</code> using delegation. Wraps an <code>NdMgmtBean</code> and exposes it to the JMX framework.
 *
 */
public class NdJMXMgmt implements NdJMXMgmtBean {

	/**
	 * Creates the JMX wrapper for the given bean.
	 * @param mgmtBean the bean that this management bean is instrumenting (and which is associated with the bean publisher).
	 * @param publisher the bean publisher/server associated with this bean.
	 */
	public NdJMXMgmt(NdMgmtBean mgmtBean, NdMgmtBeanPublisher publisher) {
		this.bean = mgmtBean;
		// A publisher that is not an NdJMXMgmtBeanPublisher fails here with ClassCastException. A
		// null publisher passes and can be set later through setPublisher.
		this.publisher = (NdJMXMgmtBeanPublisher)publisher;
	}

	/**
	 * Provides the MBean announcer/server with an unique descriptor (not quite a well-formed URI) that is used to
	 * identify the MBean.
	 * @return ObjectName UID for the MBean
	 */
	public ObjectName getBeanObjectName() {

		// Needs a publisher. The name comes from the publisher's cached ObjectName, so it is fixed
		// after the first call.
		return publisher.getObjectName();

	}

	/**
	 * Returns the NdMgmtBean that this class instruments.
	 */
	@Override
	public NdMgmtBean getNdMgmtBean() {

		return bean;

	}
	
	/**
	 * Called by the <code>NdJMXMgmtBeanPublisher</code> in order to set a managed bean publisher.
	 */	
	@Override
	public void setPublisher(NdJMXMgmtBeanPublisher publisher) {
		
		this.publisher = publisher;
		
	}
	
	/**
	 * Returns the managed bean publisher that this managed bean is set with.
	 */	
	@Override
	public NdJMXMgmtBeanPublisher getPublisher() {
		
		return publisher;
		
	}

	// The decorated ND mgmt bean.
	private NdMgmtBean bean;

	// The publisher/server associated with this mgmt bean.
	private NdJMXMgmtBeanPublisher publisher;

}
