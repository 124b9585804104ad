package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdRuleServiceSessionMgmtBean;

/**
 * JMX implementation of the <code>NdRuleServiceSessionMgmtBean</code> interface.
 *
 */
public class NdJMXRuleServiceSessionMgmt extends NdJMXServiceSessionMgmt implements NdJMXRuleServiceSessionMgmtMBean {

	/**
	 * Delegates sub-class instantiation to the abstract implementation.
	 * @param ndMgmtBean the bean that this management bean is instrumenting (and which is associated with the bean publisher).
	 * @param publisher the bean publisher/server associated with this bean.
	 */
	public NdJMXRuleServiceSessionMgmt(NdRuleServiceSessionMgmtBean ndMgmtBean, NdMgmtBeanPublisher publisher) {

		// The constructor's parameter type is what lets getRuleServiceSessionMgmtBean cast the
		// bean returned by getNdMgmtBean.
		super(ndMgmtBean, publisher);

	}

	/**
	 * Returns whether functional item notifications are being sent.
	 * @return true if currently enabled for functional item notifications, false otherwise.
	 */
	@Override
	public boolean isFunctionalItemNotificationEnabled() {

		// This is a standard MBean, so the is/get/set methods declared in
		// NdJMXRuleServiceSessionMgmtMBean become JMX attributes, such as
		// FunctionalItemNotificationEnabled. Renaming a method renames the attribute, or removes
		// it, for JMX clients. No flag is stored here; every read and write goes to the wrapped
		// bean.
		return getRuleServiceSessionMgmtBean().isFunctionalItemNotificationEnabled();

	}

	/**
	 * Sets whether functional item notifications are being sent.
	 * @param setting true if functional item notifications are being sent, and false otherwise.
	 */
	@Override
	public void setFunctionalItemNotificationEnabled(boolean setting) {

		getRuleServiceSessionMgmtBean().setFunctionalItemNotificationEnabled(setting);

	}

	/**
	 * Returns whether rule notifications are being sent.
	 * @return true if currently enabled for rule notifications, false otherwise.
	 */
	@Override
	public boolean isRuleNotificationEnabled() {

		return getRuleServiceSessionMgmtBean().isRuleNotificationEnabled();

	}

	/**
	 * Sets whether rule notifications are being sent.
	 * @param setting true if rule notifications are being sent, and false otherwise.
	 */
	@Override
	public void setRuleNotificationEnabled(boolean setting) {

		getRuleServiceSessionMgmtBean().setRuleNotificationEnabled(setting);

	}

	/**
	 * Returns whether statement execution notifications are being sent.
	 * @return true if currently enabled for statement execution notifications, false otherwise.
	 */
	@Override
	public boolean isStatementExecutionNotificationEnabled() {

		return getRuleServiceSessionMgmtBean().isStatementExecutionNotificationEnabled();

	}

	/**
	 * Sets whether statement execution notifications are being sent.
	 * @param setting true if statement execution notifications are being sent, and false otherwise.
	 */
	@Override
	public void setStatementExecutionNotificationEnabled(boolean setting) {

		getRuleServiceSessionMgmtBean().setStatementExecutionNotificationEnabled(setting);

	}
	
	/**
	 * Returns whether object notifications are being sent.
	 * @return true if currently enabled for object notifications, false otherwise.
	 */
	@Override
	public boolean isObjectNotificationEnabled() {
		
		return getRuleServiceSessionMgmtBean().isObjectNotificationEnabled();
		
	}
	
	/**
	 * Sets whether object notifications are being sent.
	 * @param setting true if object notifications are being sent, and false otherwise.
	 */
	@Override
	public void setObjectNotificationEnabled(boolean setting) {
		
		getRuleServiceSessionMgmtBean().setObjectNotificationEnabled(setting);
		
	}
	
	 
	/**
	 * Returns whether property notifications are being sent.
	 * @return true if currently enabled for property notifications, false otherwise.
	 */
	@Override
	public boolean isPropertyNotificationEnabled() {
		
		return getRuleServiceSessionMgmtBean().isPropertyNotificationEnabled();
		
	}
	
	/**
	 * Sets whether property notifications are being sent.
	 * @param setting true if property notifications are being sent, and false otherwise.
	 */
	@Override
	public void setPropertyNotificationEnabled(boolean setting) {
		
		getRuleServiceSessionMgmtBean().setPropertyNotificationEnabled(setting);
		
	}
	
	 
	/**
	 * Returns whether external access notifications are being sent.
	 * @return true if currently enabled for external access notifications, false otherwise.
	 */
	@Override
	public boolean isExternalAccessNotificationEnabled() {
		
		return getRuleServiceSessionMgmtBean().isExternalAccessNotificationEnabled();
		
	}
	
	/**
	 * Sets whether external access notifications are being sent.
	 * @param setting true if external access notifications are being sent, and false otherwise.
	 */
	@Override
	public void setExternalAccessNotificationEnabled(boolean setting) {
		
		getRuleServiceSessionMgmtBean().setExternalAccessNotificationEnabled(setting);
		
	}
	
	/**
	 * Returns whether ruleflow notifications are being sent.
	 * @return true if currently enabled for ruleflow notifications, false otherwise.
	 */
	@Override
	public boolean isRuleflowNotificationEnabled() {
		
		return getRuleServiceSessionMgmtBean().isRuleflowNotificationEnabled();
		
	}
	
	/**
	 * Sets whether ruleflow notifications are being sent.
	 * @param setting true if ruleflow notifications are being sent, and false otherwise.
	 */
	@Override
	public void setRuleflowNotificationEnabled(boolean setting) {
		
		getRuleServiceSessionMgmtBean().setRuleflowNotificationEnabled(setting);
		
	}
	
	/**
	 * Returns whether end notifications are inhibited.
	 * @return true if end notifications are currently inhibited, false otherwise.
	 */
	@Override
	public boolean getInhibitEndNotification() {
		
		// Uses get instead of is. Under standard MBean naming the getter and
		// setInhibitEndNotification still form a single read/write boolean attribute,
		// InhibitEndNotification.
		return getRuleServiceSessionMgmtBean().getInhibitEndNotification();
		
	}
	
	/**
	 * Sets whether end notifications are inhibited.
	 * @param setting true if end notifications are to be inhibited, and false otherwise.
	 */
	@Override
	public void setInhibitEndNotification(boolean setting) {
		
		getRuleServiceSessionMgmtBean().setInhibitEndNotification(setting);
		
	}
		
	/**
	 * Enables all rule notifications.
	 */
	@Override
	public void enableAllRuleNotifications() {

		// These two methods do not follow the getter or setter pattern, so JMX exposes them as
		// operations, not attributes. Which flags they change is decided by the wrapped bean.
		getRuleServiceSessionMgmtBean().enableAllRuleNotifications();

	}

	/**
	 * Disables all rule notifications.
	 */
	@Override
	public void disableAllRuleNotifications() {

		getRuleServiceSessionMgmtBean().disableAllRuleNotifications();

	}
	

	private NdRuleServiceSessionMgmtBean getRuleServiceSessionMgmtBean() {

		// Fails with ClassCastException if the superclass holds a bean that is not an
		// NdRuleServiceSessionMgmtBean.
		return (NdRuleServiceSessionMgmtBean)getNdMgmtBean();

	}

}
