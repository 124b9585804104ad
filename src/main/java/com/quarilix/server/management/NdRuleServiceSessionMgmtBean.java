/*
 * Extends the service session management bean with one on/off switch for each kind of rule engine
 * notification. It adds a flag named for inhibiting end notifications, and two bulk operations for
 * rule notifications.
 */
package com.quarilix.server.management;

public interface NdRuleServiceSessionMgmtBean extends NdServiceSessionMgmtBean {

    public boolean isFunctionalItemNotificationEnabled();
    public void setFunctionalItemNotificationEnabled(boolean enable);

    public boolean isRuleNotificationEnabled();
    public void setRuleNotificationEnabled(boolean enable);

    public boolean isStatementExecutionNotificationEnabled();
    public void setStatementExecutionNotificationEnabled(boolean enable);

    public boolean isObjectNotificationEnabled();
    public void setObjectNotificationEnabled(boolean enable);

    public boolean isPropertyNotificationEnabled();
    public void setPropertyNotificationEnabled(boolean enable);

    public boolean isExternalAccessNotificationEnabled();
    public void setExternalAccessNotificationEnabled(boolean enable);

    public boolean isRuleflowNotificationEnabled();
    public void setRuleflowNotificationEnabled(boolean enable);

    /**
     * Unlike the other flags here, this getter uses a get prefix rather than is. JavaBeans
     * introspection still pairs it with the setter as property inhibitEndNotification.
     */
    public boolean getInhibitEndNotification();
    public void setInhibitEndNotification(boolean inhibit);
    
    /**
     * These are bulk counterparts to the individual setters above; which flags they touch is left
     * to the implementation.
     */
    public void enableAllRuleNotifications();
    public void disableAllRuleNotifications();
}
