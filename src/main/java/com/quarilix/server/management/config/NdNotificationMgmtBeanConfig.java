package com.quarilix.server.management.config;

import com.quarilix.server.config.NdEventFilterFactory;

/**
 * Interface for a notification management bean configuration component.
 *
 */
public interface NdNotificationMgmtBeanConfig {
    
   /**
    * Sets the factory for the exception-notification filter applied by
    * notification management bean instances.
    * @param filterFactory the exception-notification filter factory 
    */
   void setExceptionNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the exception-notification filter applied by
    * notification management bean instances.
    * @return the exception-notification filter factory
    */
   NdEventFilterFactory getExceptionNotificationFilterFactory();
   
}
