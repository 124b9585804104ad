package com.quarilix.server.management.config;

import com.quarilix.server.config.NdEventFilterFactory;

/**
 * Interface for a server management bean configuration component.
 *
 */
public interface NdServerMgmtBeanConfig {
    
   /**
    * Sets the factory for the service-manager notification filter applied by
    * server management bean instances.
    * @param filterFactory the service-manager notification filter factory 
    */
   void setServiceManagerNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the service-manager notification filter applied by
    * server management bean instances.
    * @return the service-manager notification filter factory
    */
   NdEventFilterFactory getServiceManagerNotificationFilterFactory();
   
}
