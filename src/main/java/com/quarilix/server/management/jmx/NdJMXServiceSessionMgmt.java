package com.quarilix.server.management.jmx;

import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdServiceSessionMgmtBean;

/**
 * This class provides the JMX implementation of a ServiceSession
 * management MBean class.
 */
public class NdJMXServiceSessionMgmt extends NdJMXNotificationMgmt
        implements NdJMXServiceSessionMgmtMBean {

    /**
     * Constructor for NdJMXServiceSessionMgmt
     *
     * @param bean        NdServiceSessionMgmtBean instance
     * @param coordinator NdMgmtBeanPublisher instance
     */
    public NdJMXServiceSessionMgmt(NdServiceSessionMgmtBean bean, NdMgmtBeanPublisher coordinator) {

        // The constructor only accepts an NdServiceSessionMgmtBean, and the cast in
        // getSessionMgmtBean depends on that. Widening this parameter would move the failure to a
        // ClassCastException on the first attribute read.
        super((com.quarilix.server.management.NdMgmtBean) bean, coordinator);

    }

    /**
     * Get the client context Id used to identify a service session
     *
     * @return String containing the client context ID
     */
    public String getClientContextId() {
        // This class keeps no state of its own. Every attribute is read from the session bean at
        // the moment of the call, so JMX clients always see the bean's current values.
        return getSessionMgmtBean().getClientContextId();
    }

    /**
     * Get the session Id used to identify a service session
     *
     * @return String containing the session ID
     */
    public String getSessionId() {
        return getSessionMgmtBean().getSessionId();
    }

    /**
     * Get the session state used to identify a service session
     *
     * @return String containing the session state
     */
    public String getSessionState() {
        return getSessionMgmtBean().getSessionState();
    }

    /**
     * Get the Management Bean name of the service on the session.
     *
     * @return String containing the management bean name
     */
    public String getServiceMgmtBeanName() {
        return getSessionMgmtBean().getServiceMgmtBeanName();
    }


    /**
     * Get the Emit Enabled Notifications setting
     *
     * @return boolean indicating the Emit Enabled Notifications setting
     */
    public boolean getEmitEnabledNotifications() {
        return getSessionMgmtBean().getEmitEnabledNotifications();
    }

    /**
     * Set the Emit Enabled Notifications setting
     *
     * @param enabled boolean value indicating the Emit Enabled Notifications setting
     */
    public void setEmitEnabledNotifications(boolean enabled) {
        // The value goes straight to the bean. Any validation or change notification is left to
        // the bean.
        getSessionMgmtBean().setEmitEnabledNotifications(enabled);
    }

    /**
     * Check to see if session notifications are enabled
     *
     * @return boolean indicating session notification is enabled
     */
    public boolean isSessionNotificationEnabled() {
        return getSessionMgmtBean().isSessionNotificationEnabled();
    }

    /**
     * Set session notification enabled.
     *
     * @param sessionNotificationEnabled boolean value to set session notification enabled
     */
    public void setSessionNotificationEnabled(boolean sessionNotificationEnabled) {
        // Like the other notification flags, this only forwards the value. Whether a category is
        // emitted is decided by the bean, not by this wrapper.
        getSessionMgmtBean().setSessionNotificationEnabled(sessionNotificationEnabled);
    }

    /**
     * Check to see if print notifications are enabled
     *
     * @return boolean indicating print notification is enabled
     */
    public boolean isPrintNotificationEnabled() {
        return getSessionMgmtBean().isPrintNotificationEnabled();
    }

    /**
     * Set print notification enabled.
     *
     * @param printNotificationEnabled boolean value to set print notification enabled
     */
    public void setPrintNotificationEnabled(boolean printNotificationEnabled) {
        getSessionMgmtBean().setPrintNotificationEnabled(printNotificationEnabled);
    }

    /**
     * Check to see if question notifications are enabled
     *
     * @return boolean indicating question notification is enabled
     */
    public boolean isQuestionNotificationEnabled() {
        return getSessionMgmtBean().isQuestionNotificationEnabled();
    }

    /**
     * Set question notification enabled.
     *
     * @param questionNotificationEnabled boolean value to set question notification enabled
     */
    public void setQuestionNotificationEnabled(boolean questionNotificationEnabled) {
        getSessionMgmtBean().setQuestionNotificationEnabled(questionNotificationEnabled);
    }

    /**
     * Check to see if user defined notifications are enabled
     *
     * @return boolean indicating user defined notification is enabled
     */
    public boolean isUserDefinedNotificationEnabled() {
        return getSessionMgmtBean().isUserDefinedNotificationEnabled();
    }

    /**
     * Set user defined notification enabled.
     *
     * @param userDefinedNotificationEnabled boolean value to set user defined notification enabled
     */
    public void setUserDefinedNotificationEnabled(boolean userDefinedNotificationEnabled) {
        getSessionMgmtBean().setUserDefinedNotificationEnabled(userDefinedNotificationEnabled);
    }

    /**
     * Gets the session mgmt ndBean.
     *
     * @return NdServiceSessionMgmtBean instance
     */
    private NdServiceSessionMgmtBean getSessionMgmtBean() {
        // The cast holds only because the constructor accepts nothing but a session bean. Any
        // getter or setter in this class reaches the bean through here.
        return (NdServiceSessionMgmtBean) getNdMgmtBean();
    }

    /**
     * Delete this Session Management Bean
     */
    @Override
    public void delete() {
        // This acts on the session bean itself. Nothing in this method unregisters the MBean.
        getSessionMgmtBean().delete();
    }

}
