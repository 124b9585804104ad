package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.management.NdRuleServiceSessionMgmtBean;

/**
 * Factory class for creating rule-service-session management beans.
 * A new component instance is created each time the
 * {@link #newNdRuleServiceSessionManagementBean} method is called.
 * The component parameter ID names are as follows, as suggested by the
 * constants in {@link com.quarilix.server.config.NdConfig}:
 * <ul>
 * <li><code>{@value com.quarilix.server.config.NdConfig#JAVA_NAME}</code>:
 * the system-dependent class name of the component to be created</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#MGMT_BEAN_PERIOD}</code>:
 * the time interval in milliseconds at which the monitor bean refreshes its
 * data values</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#EXCEPTION_NOTIFICATION_FILTER}</code>:
 * a selective function for filtering event notifications for exception events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#FUNCTIONAL_NOTIFICATION_FILTER}</code>:
 * a selective function for filtering event notifications for functional events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><a id="ND_RULE_NOTIFICATION_FILTER"><code>{@value com.quarilix.server.config.NdConfig#RULE_NOTIFICATION_FILTER}</code></a>:
 * a selective function for filtering event notifications for rule events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#STATEMENT_NOTIFICATION_FILTER}</code>:
 * a selective function for filtering event notifications for statement events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#OBJECT_NOTIFICATION_FILTER}</code>:
 * a selective function for filtering event notifications for object events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#PROPERTY_NOTIFICATION_FILTER}</code>:
 * a selective function for filtering event notifications for property events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><a id="ND_EXTERNAL_ACCESS_NOTIFICATION_FILTER"><code>{@value com.quarilix.server.config.NdConfig#EXTERNAL_ACCESS_NOTIFICATION_FILTER}</code></a>:
 * a selective function for filtering event notifications for external-access events
 * using event context; specified by a component created using a repository
 * class factory</li>
 * <li><a id="ND_RULEFLOW_NOTIFICATION_FILTER"><code>{@value com.quarilix.server.config.NdConfig#RULEFLOW_NOTIFICATION_FILTER}</code></a>:
 * a selective function for filtering event notifications for ruleflow-transition
 * events using event context; specified by a component created using a repository
 * class factory</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#MGMT_BEAN_PUBLISHER}</code>:
 * the factory for a component that publishes a management bean to an
 * appropriate namespace upon creation</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#JAVA_METHOD_ARG}</code>:
 * a list of values for parameters in the constructor of the management-bean
 * class after the parameters supplied by the calling code</li>
 * <li><code>{@value com.quarilix.server.config.NdConfig#CLASS_LOADING_CONTEXT}</code>:
 * a class-loading context object providing factories for classes that could be
 * loaded from the server root or separate rule-service projects</li>
 * </ul>
 */
public class NdRuleServiceSessionMgmtBeanFactory extends NdServiceSessionMgmtBeanFactory {
  
  /**
   * Create a factory for the default rule-service-session management bean
   * class with the appropriate management-bean publisher instance.
   */
  public NdRuleServiceSessionMgmtBeanFactory() {
    this(null);
  }

  /**
   * Create a factory for the specified rule-service-session management
   * bean class.
   * @param javaName the name of the class to be loaded and instantiated
   *        for the rule-service-session management bean, or <code>null</code> if
   *        the default class
   *        <code>com.quarilix.server.management.NdDefaultRuleServiceSessionMgmtBean
   *        </code> should be instantiated
   * @see #NdRuleServiceSessionMgmtBeanFactory()
   * @see #NdRuleServiceSessionMgmtBeanFactory(String, Object[])
   *      NdRuleServiceSessionMgmtBeanFactory(String, Object[])
   */
  public NdRuleServiceSessionMgmtBeanFactory(String javaName)
  {
    this(javaName, new Object[0]);
  }
  
  /**
   * Create a factory for the specified rule-service-session management
   * bean class and additional parameter values for creating a
   * rule-service-session management bean instance.
   * @param javaName the name of the class to be loaded and instantiated for
   *        the rule-service-session management bean, or <code>null</code> if
   *        the default class
   *        <code>com.quarilix.server.management.NdDefaultRuleServiceSessionMgmtBean
   *        </code> should be instantiated
   * @param args the optional list of additional parameter values used for
   *        creating a rule-service-session management bean instance after the
   *        parameter values supplied by the calling code
   * @see #NdRuleServiceSessionMgmtBeanFactory()
   * @see #NdRuleServiceSessionMgmtBeanFactory(String)
   */
  public NdRuleServiceSessionMgmtBeanFactory(String javaName,
                                             Object[] args) {
    // A null name selects the default bean class. The publisher factory is chosen by platform
    // regardless of the bean class, so a custom bean class still gets the WMI or JMX session
    // publisher.
    super((javaName != null) ?
          javaName :
          "com.quarilix.server.management.NdDefaultRuleServiceSessionMgmtBean",
          args);
    if (NdDotNETLib.isDotNETSupportEnabled()) {
      this.setMgmtBeanPublisherFactory(
          new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.NdWMIRuleServiceSessionMgmtBeanPublisher", 
          true));
    } else {        
      this.setMgmtBeanPublisherFactory(
          new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.NdJMXRuleServiceSessionMgmtBeanPublisher", 
          true));
    }
  }
  
  /**
   * Returns one or more newly created instances of this session management
   * bean class using the specified server and embedded rule-service instance
   * objects, and using any parameter values configured in the factory.
   * If client-context identifiers are configured, an instance is created
   * for each client-context identifier.
   * 
   * @param server the server with which the bean instance is associated
   * @param service the embedded rule-service instance with which the
   *                bean instance is associated
   *
   * @return one or more instances of the configured rule-service-session
   *         management bean class
   * @see #getClientContextId()
   */
  public NdRuleServiceSessionMgmtBean[] newNdRuleServiceSessionManagementBean
                                         (NdServer server, NdService service)
  {  
    NdRuleServiceSessionMgmtBean[] beans;    
    // Null means no identifiers, which gives exactly one bean with a null client context. A
    // non-null but empty array yields an empty result.
    if (getClientContextId() != null) {
      // There are one or more client-context identifiers configured.
      beans = new NdRuleServiceSessionMgmtBean[getClientContextId().length];
      for (int i = 0; i < beans.length; i++) {
        // The i-th bean is bound to the i-th identifier, so the result order follows the
        // configured array.
        beans[i] = (NdRuleServiceSessionMgmtBean)newNdServiceSessionManagementBean
                                     (server, service, getClientContextId(i));
      }
    }
    else {
      // No client-context identifiers.
      beans = new NdRuleServiceSessionMgmtBean[1];
      beans[0] = (NdRuleServiceSessionMgmtBean)newNdServiceSessionManagementBean
                                              (server, service, null);
    }
    // Never null. Its length is one when no identifiers are configured, otherwise the number of
    // identifiers.
    return beans;
  }
}
