package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBean;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * Base class for publishing notifications on JMX management beans.
 *
 */
public abstract class NdJMXMgmtBeanNotificationPublisher extends NdJMXMgmtBeanPublisher {

	/**
	 * Returns a formal specification of all the different notifications that are published by this MBean.
	 * This provides a "contract" of sorts between the publisher of the notifications and the listener(s).
	 */
	public abstract MBeanNotificationInfo[] getNotificationInfo();

	/**
	 * Constructor.
	 * @param mgmtBean the wrapped NdMgmtBean.
	 */
	public NdJMXMgmtBeanNotificationPublisher(NdMgmtBean mgmtBean) {

		// Leaves the JMX wrapper null. setJmxMgmt must be called before publishing or emitting any
		// notification.
		this(mgmtBean, null);

	}

	/**
	 * Constructor.
	 * @param mgmtBean the wrapped NdMgmtBean.
	 * @param jmxMgmtBean the JMX wrapper/mgmtbean for the NdMgmtBean.
	 */
	public NdJMXMgmtBeanNotificationPublisher(NdMgmtBean mgmtBean, NdJMXMgmtBean jmxMgmtBean) {

		super(mgmtBean, jmxMgmtBean);

	}

	/**
	 * Sends a JMX notification through the notification management bean.
	 * @param type the JMX notification type.
	 * @param message visible message for the notification.
	 * @param userData custom object included in the notification.
	 */
	protected void emitNotification(String type, String message, Object userData) {

		// The notification takes the current counter, which is then incremented. The first
		// notification carries 0, the next 1, and so on.
		long currentSequence;
		synchronized (this) {
			currentSequence = sequenceNumber++;
		}

		Notification notification = new Notification(type, this.getObjectName(), currentSequence, message);
		notification.setUserData(userData);

		// Delivery goes through the wrapper's NotificationBroadcasterSupport to the listeners
		// registered on that MBean.
		getNotificationMgmt().sendNotification(notification);

	}

	/**
	 * Returns the NdJMXNotificationMgmt instance that is emitting the notifications.
	 * @return the JMX mgmt wrapper, as NdJMXNotificationMgmt.
	 */
	protected NdJMXNotificationMgmt getNotificationMgmt() {

		// The JMX wrapper must be an NdJMXNotificationMgmt; any other type fails here with
		// ClassCastException.
		return (NdJMXNotificationMgmt)getJmxMgmt();

	}

	// The ordinal sequence number for the notification. This starts at 0 and increments with each notification.
	private long sequenceNumber;


}
