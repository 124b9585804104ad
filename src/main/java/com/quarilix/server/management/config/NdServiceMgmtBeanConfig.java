package com.quarilix.server.management.config;

import com.quarilix.server.config.NdEventFilterFactory;

/**
 * Interface for a service management bean configuration component.
 *
 */
public interface NdServiceMgmtBeanConfig {
   
   /**
    * Sets the factories for services to be associated with monitor beans created
    * and initialized by service management bean instances.
    * @param serviceSessionMgmtBeanFactory the factories for the services,
    *        or <code>null</code> if no service monitor beans will be created
    * @see #getServiceSessionMgmtBeanFactory()
    */
   void setServiceSessionMgmtBeanFactory(NdServiceSessionMgmtBeanFactory[]
                                         serviceSessionMgmtBeanFactory);

   /**
    * Returns the factories for services to be associated with monitor beans created
    * and initialized by service management bean instances.
    * @return the factories for the services, or <code>null</code> if no
    *         service monitor beans will be created
    * @see #setServiceSessionMgmtBeanFactory(NdServiceSessionMgmtBeanFactory[])
    */
   NdServiceSessionMgmtBeanFactory[] getServiceSessionMgmtBeanFactory();
   
   /**
    * Sets a specific factory for a service to be associated with a
    * monitor bean created and initialized by service management bean instances.
    * @param index location in the factory array of the specified service
    * @param serviceSessionMgmtBeanFactory the factory for the service,
    *        or <code>null</code> if no service monitor bean will be created
    * @see #getServiceSessionMgmtBeanFactory(int)
    */
   void setServiceSessionMgmtBeanFactory(int index,
                                         NdServiceSessionMgmtBeanFactory serviceSessionMgmtBeanFactory);

   /**
    * Returns a specific factory for a service to be associated with a
    * monitor bean created and initialized by service management bean instances.
    * @param index location in the factory array of the specified service
    * @return the factory for the service, or <code>null</code> if no
    *         service monitor bean will be created
    * @see #setServiceSessionMgmtBeanFactory(int,NdServiceSessionMgmtBeanFactory)
    */
   NdServiceSessionMgmtBeanFactory getServiceSessionMgmtBeanFactory(
                                                   int index);

   /**
    * Sets the rule-service-session management bean to be associated with monitor
    * beans created and initialized by service management bean instances.
    * @param ruleServiceSessionMgmtBeanFactory the factory for the
    *        rule-service-session management bean, or <code>null</code> if
    *        no rule-service-session monitor beans will be created
    * @see #getRuleServiceSessionMgmtBeanFactory
    */
   void setRuleServiceSessionMgmtBeanFactory(NdRuleServiceSessionMgmtBeanFactory[]
                                             ruleServiceSessionMgmtBeanFactory);

   /**
    * Returns the rule-service-session management bean to be associated with monitor
    * beans created and initialized by service management bean instances.
    * @return the factory for the rule-service-session management bean, or
    *         <code>null</code> if rule-service-session monitor beans will
    *         not be created
    * @see #setRuleServiceSessionMgmtBeanFactory
    */
   NdRuleServiceSessionMgmtBeanFactory[] getRuleServiceSessionMgmtBeanFactory();

   /**
    * Sets a specific rule-service-session management bean to be associated with monitor
    * beans created and initialized by service management bean instances.
    * @param index location in the factory array of the specified service
    * @param ruleServiceSessionMgmtBeanFactory the factory for the
    *        rule-service-session management bean, or <code>null</code> if
    *        no rule-service-session monitor beans will be created
    * @see #getRuleServiceSessionMgmtBeanFactory(int)
    */
   void setRuleServiceSessionMgmtBeanFactory(int index,
                                             NdRuleServiceSessionMgmtBeanFactory ruleServiceSessionMgmtBeanFactory);

   /**
    * Returns a specific rule-service-session management bean to be associated with monitor
    * beans created and initialized by service management bean instances.
    * @param index location in the factory array of the specified service
    * @return the factory for the rule-service-session management bean, or
    *         <code>null</code> if rule-service-session monitor beans will
    *         not be created
    * @see #setRuleServiceSessionMgmtBeanFactory(int, NdRuleServiceSessionMgmtBeanFactory)
    */
   NdRuleServiceSessionMgmtBeanFactory getRuleServiceSessionMgmtBeanFactory(
                        int index);

   /**
    * Sets the rule-service-session performance-monitor bean to be associated
    * with performance-monitor beans created and initialized by service
    * management bean instances.
    * @param ruleServiceSessionPerformanceMonitorBeanFactory the factory for
    *        the rule-service-session performance-monitor bean, or
    *        <code>null</code> if no rule-service-session performance-monitor
    *        beans will be created
    * @see #getRuleServiceSessionPerformanceMonitorBeanFactory
    */
   void setRuleServiceSessionPerformanceMonitorBeanFactory(
           NdRuleServiceSessionPerformanceMonitorBeanFactory[] 
                          ruleServiceSessionPerformanceMonitorBeanFactory);
   
   /**
    * Returns the rule-service-session performance-monitor bean to be associated
    * with performance-monitor beans created and initialized by service
    * management bean instances.
    * @return the factory for the rule-service-session performance-monitor bean,
    *         or <code>null</code> if rule-service-session performance-monitor
    *         beans will not be created
    * @see #setRuleServiceSessionPerformanceMonitorBeanFactory
    */
   NdRuleServiceSessionPerformanceMonitorBeanFactory[] 
                   getRuleServiceSessionPerformanceMonitorBeanFactory();
   
   /**
    * Sets a specific rule-service-session performance-monitor bean to be
    * associated with performance-monitor beans created and initialized by
    * service management bean instances.
    * @param index location in the factory array of the specified service
    * @param ruleServiceSessionPerformanceMonitorBeanFactory the factory for
    *        the rule-service-session performance-monitor bean, or
    *        <code>null</code> if no rule-service-session performance-monitor
    *        beans will be created
    * @see #getRuleServiceSessionPerformanceMonitorBeanFactory(int)
    */
   void setRuleServiceSessionPerformanceMonitorBeanFactory(int index,
           NdRuleServiceSessionPerformanceMonitorBeanFactory 
           ruleServiceSessionPerformanceMonitorBeanFactory);
   
   /**
    * Returns a specific rule-service-session performance-monitor bean to be
    * associated with performance-monitor beans created and initialized by
    * service management bean instances.
    * @param index location in the factory array of the specified service
    * @return the factory for the rule-service-session performance-monitor bean,
    *         or <code>null</code> if rule-service-session performance-monitor
    *         beans will not be created
    * @see #setRuleServiceSessionPerformanceMonitorBeanFactory(int, NdRuleServiceSessionPerformanceMonitorBeanFactory)
    */
   NdRuleServiceSessionPerformanceMonitorBeanFactory 
     getRuleServiceSessionPerformanceMonitorBeanFactory(int index);
   
   /**
    * Sets the factory for the service notification filter applied by
    * service management bean instances.
    * @param filterFactory the service notification filter factory
    */
   void setServiceNotificationFilterFactory(NdEventFilterFactory filterFactory);
   
   /**
    * Returns the factory for the service notification filter applied by
    * service management bean instances.
    * @return the service notification filter factory
    */
   NdEventFilterFactory getServiceNotificationFilterFactory();
   
}
