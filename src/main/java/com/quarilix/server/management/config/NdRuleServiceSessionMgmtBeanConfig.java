package com.quarilix.server.management.config;

import com.quarilix.server.config.NdEventFilterFactory;

/**
 * Interface for a rule-service-session management bean configuration component.
 *
 */
public interface NdRuleServiceSessionMgmtBeanConfig {

   /**
    * Sets the factory for the functional notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the functional notification filter factory
    */
   void setFunctionalNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the functional notification filter applied by
    * rule-service-session management bean instances.
    * @return the functional notification filter factory
    */
   NdEventFilterFactory getFunctionalNotificationFilterFactory();
   
   /**
    * Sets the factory for the rule notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the rule notification filter factory
    */
   void setRuleNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the rule notification filter applied by
    * rule-service-session management bean instances.
    * @return the rule notification filter factory
    */
   NdEventFilterFactory getRuleNotificationFilterFactory();
   
   /**
    * Sets the factory for the statement notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the statement notification filter factory
    */
   void setStatementNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the statement notification filter applied by
    * rule-service-session management bean instances.
    * @return the statement notification filter factory
    */
   NdEventFilterFactory getStatementNotificationFilterFactory();
   
   /**
    * Sets the factory for the object notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the object notification filter factory
    */
   void setObjectNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the object notification filter applied by
    * rule-service-session management bean instances.
    * @return the object notification filter factory
    */
   NdEventFilterFactory getObjectNotificationFilterFactory();
   
   /**
    * Sets the factory for the property notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the property notification filter factory
    */
   void setPropertyNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the property notification filter applied by
    * rule-service-session management bean instances.
    * @return the property notification filter factory
    */
   NdEventFilterFactory getPropertyNotificationFilterFactory();
   
   /**
    * Sets the factory for the external-access notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the external-access notification filter factory
    */
   void setExternalAccessNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the external-access notification filter applied by
    * rule-service-session management bean instances.
    * @return the external-access notification filter factory
    */
   NdEventFilterFactory getExternalAccessNotificationFilterFactory();
   
   /**
    * Sets the factory for the ruleflow-transition notification filter applied by
    * rule-service-session management bean instances.
    * @param filterFactory the ruleflow-transition notification filter factory
    */
   void setRuleflowNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the ruleflow-transition notification filter applied by
    * rule-service-session management bean instances.
    * @return the ruleflow-transition notification filter factory
    */
   NdEventFilterFactory getRuleflowNotificationFilterFactory();

}
