/*
 * Management interface for a rules-service agent's logging monitor that extends the
 * service-session monitor contract. It adds boolean is/set pairs that switch individual categories
 * of rule-engine event logging on or off: functional items, rules, statement execution, objects,
 * properties, external access and ruleflow. A final switch controls the logging of end events.
 */
package com.quarilix.server.management.logger;

public interface NdRulesServiceAgentLoggingMonitorMgmtBean extends
		NdServiceSessionLoggingMonitorMgmtBean {
	
	public abstract boolean isFunctionalItemEventLoggingEnabled();
	public abstract void setFunctionalItemEventLoggingEnabled(boolean enabled);
	
	public abstract boolean isRuleEventLoggingEnabled();
	public abstract void setRuleEventLoggingEnabled(boolean enabled);
	
	public abstract boolean isStatementExecutionLoggingEnabled();
	public abstract void setStatementExecutionLoggingEnabled(boolean enabled);
	
	public abstract boolean isObjectEventLoggingEnabled();
	public abstract void setObjectEventLoggingEnabled(boolean enabled);
	
	public abstract boolean isPropertyEventLoggingEnabled();
	public abstract void setPropertyEventLoggingEnabled(boolean enabled);

	public abstract boolean isExternalAccessEventLoggingEnabled();
	public abstract void setExternalAccessEventLoggingEnabled(boolean enabled);
	
	public abstract boolean isRuleflowEventLoggingEnabled();
	public abstract void setRuleflowEventLoggingEnabled(boolean enabled);
	
	/**
	 * Unlike the other pairs, this flag is named as an inhibition, so true means end events are
	 * held back even though the setter's parameter is called enabled.
	 */
	public abstract boolean isInhibitEndEventLogging();
	public abstract void setInhibitEndEventLogging(boolean enabled);
}
