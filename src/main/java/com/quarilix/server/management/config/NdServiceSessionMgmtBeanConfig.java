package com.quarilix.server.management.config;

import com.quarilix.server.config.NdEventFilterFactory;

/**
 * Configuration of the user-specified notification filters for service session management beans.
 */
public interface NdServiceSessionMgmtBeanConfig
{

    /**
     * Set the user-defined NdEventFilterFactory for the Session type of notification.
     * @param filter factory
     */

    void setSessionNotificationFilterFactory(NdEventFilterFactory filter);

    /**
     * Get the user-defined NdEventFilterFactory for the Session type of notification.
     * @return  filter factory
     */

    NdEventFilterFactory getSessionNotificationFilterFactory();

    /**
     * Set the user-defined NdEventFilterFactory for the Print type of notification.
     * @param filter factory
     */

    void setPrintNotificationFilterFactory(NdEventFilterFactory filter);

    /**
     * Get the user-defined NdEventFilterFactory for the Print type of notification.
     * @return  filter factory
     */

    NdEventFilterFactory getPrintNotificationFilterFactory();

    /**
     * Set the user-defined NdEventFilterFactory for the Question type of notification.
     * @param filter factory
     */

    void setQuestionNotificationFilterFactory(NdEventFilterFactory filter);

    /**
     * Get the user-defined NdEventFilterFactory for the Question type of notification.
     * @return  filter factory
     */

    NdEventFilterFactory getQuestionNotificationFilterFactory();

    /**
     * Set the user-defined NdEventFilterFactory for the UserDefined type of notification.
     * @param filter factory
     */

    void setUserDefinedNotificationFilterFactory(NdEventFilterFactory filter);

    /**
     * Get the user-defined NdEventFilterFactory for the UserDefined type of notification.
     * @return  filter factory
     */

    NdEventFilterFactory getUserDefinedNotificationFilterFactory();

}
