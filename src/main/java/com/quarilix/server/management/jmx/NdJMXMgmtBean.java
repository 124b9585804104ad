package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBean;

/**
 * Interface for JMX management beans.
 * <BR>
 * Differs from the NdMgmtBean interface by typing the bean-publisher to <code>NdJMXMgmtBeanPublisher</code> instead of <code>NdMgmtBeanPublisher</code>.
 *
 */
public interface NdJMXMgmtBean {

	/**
	 * Returns the wrapped NdMgmtBean.
	 */
	public NdMgmtBean getNdMgmtBean();
	
	
	/**
	 * Called by the NdJMXMgmtBeanPublisher in order to set a managed bean publisher.
	 */	
	public void setPublisher(NdJMXMgmtBeanPublisher publisher);
	
	
	/**
	 * Returns the managed bean publisher that this managed bean is set with.
	 */	
	public NdJMXMgmtBeanPublisher getPublisher();

}
