package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdExceptionMgmtBean;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;

import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * JMX implementation of the <code>NdMgmtBean</code> using delegation. Extends <code>NotificationBroadcasterSupport</code> in order to
 * send notifications and implements <code>NdExceptionMgmtBean</code> in order to support enablement/disablement<BR>
 * of exception notifications.
 *
 */
public class NdJMXNotificationMgmt extends NotificationBroadcasterSupport implements NdJMXMgmtBean, NdExceptionMgmtBean {

	/**
	 * Creates the delegate JMX wrapper for the given bean.
	 * @param mgmtBean the bean that this management bean is instrumenting (and which is associated with the bean publisher).
	 * @param publisher the bean publisher/server associated with this bean.
	 */
	public NdJMXNotificationMgmt(NdMgmtBean mgmtBean, NdMgmtBeanPublisher publisher) {

		// The publisher passed in must be an NdJMXMgmtBeanPublisher, because NdJMXMgmt casts it.
		// Extending NotificationBroadcasterSupport makes this wrapper the broadcaster that
		// emitNotification sends through.
		delegate = new NdJMXMgmt(mgmtBean, publisher);

	}

	/**
	 * Provides the MBean announcer/server with an unique descriptor (not quite a well-formed URI) that is used to
	 * identify the MBean.
	 */
	public ObjectName getBeanObjectName() {

		// Inherits NdJMXMgmt's precondition: a publisher must be set.
		return delegate.getBeanObjectName();

	}

	/**
	 * Returns a formal specification of all the different notifications that are published by this MBean.
	 * This provides a "contract" of sorts between the publisher of the notifications and the listener(s).
	 */
	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {

		// Overrides NotificationBroadcasterSupport so the MBean info lists what the publisher
		// declares. This requires the publisher to be an NdJMXMgmtBeanNotificationPublisher. A
		// null publisher fails here with NullPointerException.
		return getNotificationPublisher().getNotificationInfo();

	}

	/**
	 * Returns the wrapped NdMgmtBean.
	 */
	@Override
	public NdMgmtBean getNdMgmtBean() {

		return delegate.getNdMgmtBean();

	}

	/**
	 * Called by the NdJMXMgmtBeanPublisher in order to set a managed bean publisher.
	 */
	@Override
	public void setPublisher(NdJMXMgmtBeanPublisher publisher) {

		delegate.setPublisher(publisher);

	}
	
	/**
	 * Returns the managed bean publisher that this managed bean is set with.
	 */	
	@Override
	public NdJMXMgmtBeanPublisher getPublisher() {
		
		return delegate.getPublisher();
		
	}

	/**
	 * Returns the enablement status of exception notifications.
	 */
	@Override
	public boolean isExceptionNotificationEnabled() {

		// The wrapper keeps no exception-notification state of its own. Every read and write goes
		// straight to the wrapped bean, so JMX clients and the bean always agree.
		return getExceptionMgmt().isExceptionNotificationEnabled();

	}

	/**
	 * Sets the enablement status of exception notifications.
	 * @param status Setting indicating the desired state of notification enablement.
	 */
	@Override
	public void setExceptionNotificationEnabled(boolean status) {

		getExceptionMgmt().setExceptionNotificationEnabled(status);

	}

	/**
	 * Returns the enablement status of stack traces for exception notifications.
	 */
	@Override
	public boolean isIncludeStackTraceInExceptionNotificationMessage() {

		return getExceptionMgmt().isIncludeStackTraceInExceptionNotificationMessage();

	}

	/**
	 * Sets the enablement status of stack traces for exception notifications.
	 * @param status Setting indicating the desired state of stack trace enablement.
	 */
	@Override
	public void setIncludeStackTraceInExceptionNotificationMessage(boolean status) {

		getExceptionMgmt().setIncludeStackTraceInExceptionNotificationMessage(status);

	}

	/**
	 * Returns the enablement status of stack traces for ALL transitive exceptions.
	 */
	@Override
	public boolean isIncludeAllStackTracesInExceptionNotificationMessage() {

		return getExceptionMgmt().isIncludeAllStackTracesInExceptionNotificationMessage();

	}

	/**
	 * Sets the enablement status of stack traces for ALL transitive exceptions.
	 * @param status Setting indicating the desired state of stack trace enablement.
	 */
	@Override
	public void setIncludeAllStackTracesInExceptionNotificationMessage(boolean status) {

		getExceptionMgmt().setIncludeAllStackTracesInExceptionNotificationMessage(status);

	}

	private NdJMXMgmtBeanNotificationPublisher getNotificationPublisher() {

		return (NdJMXMgmtBeanNotificationPublisher)getPublisher();

	}

	private NdExceptionMgmtBean getExceptionMgmt() {

		// The wrapped bean must implement NdExceptionMgmtBean. Otherwise each exception-setting
		// call fails with ClassCastException; construction itself does not check this.
		return (NdExceptionMgmtBean)delegate.getNdMgmtBean();

	}

	// The delegate handling the JMX bean/publisher functions.
	private NdJMXMgmt delegate;

}
