package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdRuleServiceSessionMgmtBean;
import com.quarilix.server.management.NdRuleServiceSessionMgmtNotificationPublisher;
import com.quarilix.server.rules.NdRulesServiceAgentEvent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * JMX extension of the <code>NdJMXServiceSessionMgmtBeanPublisher</code> that publishes rule service session notifications.
 *
 */
public class NdJMXRuleServiceSessionMgmtBeanPublisher extends NdJMXServiceSessionMgmtBeanPublisher implements NdRuleServiceSessionMgmtNotificationPublisher {


	/**
	 * Keyword describing the bean type - this is also the JMX type attribute (Type=X).
	 */
	static final String RULE_SERVICE_SESSION_MGMT_TYPE = "RuleServiceSessionManagement";

	/**
	 * Constructor.
	 * @param serviceSessionBean the wrapped mgmt bean instance.
	 */
	public NdJMXRuleServiceSessionMgmtBeanPublisher(NdRuleServiceSessionMgmtBean serviceSessionBean) {

		super(serviceSessionBean);
		
		// The wrapper is created after the superclass constructor has run, and this publisher is
		// passed as its publisher. publish, unpublish and emitNotification all go through the
		// wrapper set here.
		NdJMXMgmtBean mgmt = new NdJMXRuleServiceSessionMgmt(serviceSessionBean, this);
		setJmxMgmt(mgmt);
		
	}

	/**
	 * Returns the bean type.
	 */
	@Override
	protected String getDefaultBeanTypeName() {

		// getFullName puts the bean type into the Type key of the object name, so changing this
		// string changes the name JMX clients use to find the MBean.
		return(RULE_SERVICE_SESSION_MGMT_TYPE);

	}

	/**
	 * Returns a formal specification of all the different notifications that are published by this MBean.
	 * This provides a "contract" of sorts between the publisher of the notifications and the listener(s).
	 */
	@Override
	public MBeanNotificationInfo[] getNotificationInfo() {

		// The inherited declarations come first and this class's eight follow. For example, if the
		// superclass declares 3, the result has 11: indexes 0 to 2 are inherited and 3 to 10 are
		// the rule service types.
		MBeanNotificationInfo[] superNotifications = super.getNotificationInfo();

		// Each type string here must match exactly the type that the send methods below pass to
		// emitNotification. Listeners see only the declared types.
		MBeanNotificationInfo[] rsNotifications = new MBeanNotificationInfo[] {


			// User Notifications
			new MBeanNotificationInfo(new String[] {"Rule Events"},
										Notification.class.getName(),
										"Rule Events"),

			new MBeanNotificationInfo(new String[] {"Ruleset Events"},
										Notification.class.getName(),
										"Ruleset Events"),


			new MBeanNotificationInfo(new String[] {"Functional Item Events"},
										Notification.class.getName(),
										"Functional Item Events"),

            new MBeanNotificationInfo(new String[] {"Statement Events"},
                                        Notification.class.getName(),
                                        "Statement Events"),
            
            new MBeanNotificationInfo(new String[] {"Object Events"},
                                        Notification.class.getName(),
                                        "Object Events"),
            
            new MBeanNotificationInfo(new String[] {"Property Events"},
                                        Notification.class.getName(),
                                        "Property Events"),
                                        
            new MBeanNotificationInfo(new String[] {"External Access Events"},
                                        Notification.class.getName(),
                                        "External Access Events"),
			
           new MBeanNotificationInfo(new String[] {"Ruleflow Events"},
                                        Notification.class.getName(),
                                        "Ruleflow Events")
			};

		// Sized to hold both arrays exactly, so neither copy can overflow.
		MBeanNotificationInfo[] infos = new MBeanNotificationInfo[superNotifications.length + rsNotifications.length];

		// Copy the inherited NotificationInfo[]
		System.arraycopy(superNotifications, 0, infos, 0, superNotifications.length);
		// Copy this class's NotificationInfo[]
		System.arraycopy(rsNotifications, 0, infos, superNotifications.length, rsNotifications.length);

		return infos;

	}

	/**
	 * Notify JMX Listener of a Functional Item notification.
	 * @param functionalItemName the name of the fi.
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendFunctionalItemNotification(String functionalItemName, NdRulesServiceAgentEvent _userData) {

		// The notification message is the item name and the user data is the agent event. No
		// enablement flag is checked in this method.
		emitNotification("Functional Item Events", functionalItemName, _userData);

	}
	
	
	/**
	 * Notify JMX Listener of a RuleSet notification.
	 * @param rulesetName the name of the ruleset
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendRulesetNotification(String rulesetName, NdRulesServiceAgentEvent _userData) {

		emitNotification("Ruleset Events", rulesetName, _userData);

	}
	
	/**
	 * Notify JMX Listener of a Rule notification.
	 * @param ruleName the name of the rule firing
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendRuleNotification(String ruleName, NdRulesServiceAgentEvent _userData) {

			emitNotification("Rule Events", ruleName, _userData);

	}

	/**
	 * Notify JMX Listener of a Statement notification.
	 * @param statementName the name of the statement.
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendStatementNotification(String statementName, NdRulesServiceAgentEvent _userData) {

		emitNotification("Statement Events", statementName, _userData);

	}
	
	/**
	 * Notify JMX Listener of an Object notification.
	 * @param objectName the name of the object
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendObjectNotification(String objectName, NdRulesServiceAgentEvent _userData) {

		emitNotification("Object Events", objectName, _userData);

	}
	
	
	/**
	 * Notify JMX Listener of a Property notification.
	 * @param propName the name of the property
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendPropertyNotification(String propName, NdRulesServiceAgentEvent _userData) {

		emitNotification("Property Events", propName, _userData);

	}
	
	/**
	 * Notify JMX Listener of an External Access notification.
	 * @param externalAccessName the name of the external access
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendExternalAccessNotification(String externalAccessName, NdRulesServiceAgentEvent _userData) {

		emitNotification("External Access Events", externalAccessName, _userData);

	}
	
	/**
	 * Notify JMX Listener of a Ruleflow notification.
	 * @param ruleflowName the name of the ruleflow
	 * @param _userData the <code>AgentEvent</code> that fired
	 */
	@Override
	public void sendRuleflowNotification(String ruleflowName, NdRulesServiceAgentEvent _userData) {

		emitNotification("Ruleflow Events", ruleflowName, _userData);

	}

}
