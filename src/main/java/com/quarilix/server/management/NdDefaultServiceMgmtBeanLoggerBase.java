/*
 * Creates logging monitors for a service and tracks the management beans that publish them, with
 * one Vector per monitor kind. Each create method checks the request against its kind's Vector and
 * builds the monitor through a factory selected by class name. It then names the monitor and
 * attaches it to the service, its session manager, a session or an agent. publishLoggingMonitor
 * picks a bean class and a JMX or WMI publisher from the monitor's runtime type and files the bean
 * in the matching Vector. unpublishLoggingMonitor and dispose take beans back out, so the seven
 * Vectors are the state all these paths share.
 */
package com.quarilix.server.management;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdManagedMonitoredService;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdServiceAgentMonitorFactory;
import com.quarilix.server.config.NdServiceExceptionMonitorFactory;
import com.quarilix.server.config.NdServiceMonitorFactory;
import com.quarilix.server.config.NdServiceQuestionsMonitorFactory;
import com.quarilix.server.config.NdServiceSessionManagerMonitorFactory;
import com.quarilix.server.config.NdServiceSessionMonitorFactory;
import com.quarilix.server.config.NdServiceUserDefinedEventMonitorFactory;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.logging.NdExceptionLoggingMonitor;
import com.quarilix.server.logging.NdLoggingMonitor;
import com.quarilix.server.logging.NdRulesServiceAgentLoggingMonitor;
import com.quarilix.server.logging.NdServiceLoggingMonitor;
import com.quarilix.server.logging.NdServiceQuestionsLoggingMonitor;
import com.quarilix.server.logging.NdServiceSessionLoggingMonitorBase;
import com.quarilix.server.logging.NdServiceSessionManagerLoggingMonitor;
import com.quarilix.server.logging.NdServiceSessionPrintLoggingMonitor;
import com.quarilix.server.logging.NdServiceSessionUserDefinedEventLoggingMonitor;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.system.NdExceptionListener;

import java.util.Vector;

/**
 * Adds logger bookkeeping on top of the inherited helpers used here: getServer, getService,
 * verifyRequest, formatUserInputStrings, getMgmtBeanNames and the publish and delete helpers.
 */
public abstract class NdDefaultServiceMgmtBeanLoggerBase
  extends NdDefaultServiceMgmtBeanBase
{
  private static final String serviceLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceLoggingMonitor";
  
  /**
   * Beans for service-level logging monitors; publishLoggingMonitor adds to it, verifyRequest is
   * handed it, and unpublishLoggingMonitor and dispose remove from it.
   */
  private Vector serviceLoggerBeans = new Vector();
  
  private static final String exceptionLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceExceptionLoggingMonitor";
  
  /**
   * Beans for exception logging monitors, selected in publishLoggingMonitor by an
   * NdExceptionLoggingMonitor instance.
   */
  private Vector exceptionLoggerBeans = new Vector();
  
  private static final String sessionManagerLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceSessionManagerLoggingMonitor";
  
  /**
   * Beans for session manager logging monitors, which are published through the same bean helper
   * as service and exception loggers.
   */
  private Vector sessionManagerLoggerBeans = new Vector();
  
  private static final String rulesServiceAgentLoggingMonitorClassName = "com.quarilix.server.logging.NdRulesServiceAgentLoggingMonitor";
  
  private static final String questionsLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceQuestionsLoggingMonitor";
  
  private static final String sessionPrintLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceSessionPrintLoggingMonitor";
  
  private static final String userDefinedEventLoggingMonitorClassName = "com.quarilix.server.logging.NdServiceSessionUserDefinedEventLoggingMonitor";
  
  /**
   * Beans for session print logging monitors; this Vector and the three below are filled through
   * publishSessionLoggerBean rather than publishLoggerBean.
   */
  private Vector sessionPrintLoggerBeans = new Vector();
  
  /**
   * Beans for user-defined event logging monitors, kept per client-context session.
   */
  private Vector userDefinedEventLoggerBeans = new Vector();
  
  /**
   * Beans for questions logging monitors attached to interactive sessions.
   */
  private Vector questionsLoggerBeans = new Vector();
  
  /**
   * Beans for rules service agent logging monitors attached to managed agents.
   */
  private Vector rulesServiceAgentLoggerBeans = new Vector();
  
  public NdDefaultServiceMgmtBeanLoggerBase(NdServer server, NdService service, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory)
  {
    super(server, service, mgmtBeanPublisherFactory);
  }
  
  /**
   * Deletes the logger beans of all seven kinds through deleteLoggingMgmtBeans, then lets the
   * superclass finish teardown last.
   */
  public void dispose()
  {
    deleteLoggingMgmtBeans(this.serviceLoggerBeans);
    deleteLoggingMgmtBeans(this.sessionManagerLoggerBeans);
    deleteLoggingMgmtBeans(this.exceptionLoggerBeans);
    deleteLoggingMgmtBeans(this.sessionPrintLoggerBeans);
    deleteLoggingMgmtBeans(this.userDefinedEventLoggerBeans);
    deleteLoggingMgmtBeans(this.questionsLoggerBeans);
    deleteLoggingMgmtBeans(this.rulesServiceAgentLoggerBeans);
    super.dispose();
  }
  
  /**
   * Merges all seven Vectors into a fresh one in a fixed order (service, session manager,
   * exception, print, user-defined event, questions, agent), so the returned names follow that
   * order; the stored Vectors themselves are not changed.
   */
  public String[] getLoggingMonitorMgmtBeanNames()
  {
    Vector mgmtBeans = new Vector();
    
    addAll(mgmtBeans, this.serviceLoggerBeans);
    addAll(mgmtBeans, this.sessionManagerLoggerBeans);
    addAll(mgmtBeans, this.exceptionLoggerBeans);
    addAll(mgmtBeans, this.sessionPrintLoggerBeans);
    addAll(mgmtBeans, this.userDefinedEventLoggerBeans);
    addAll(mgmtBeans, this.questionsLoggerBeans);
    addAll(mgmtBeans, this.rulesServiceAgentLoggerBeans);
    
    return getMgmtBeanNames(mgmtBeans);
  }
  
  /**
   * Uses the stock exception monitor class; createExceptionLogger holds all the logic.
   */
  public void createDefaultExceptionLogger(String varName)
  {
    createExceptionLogger(varName, "com.quarilix.server.logging.NdServiceExceptionLoggingMonitor");
  }
  
  public void createExceptionLogger(String varName, String className)
  {
    NdExceptionListener listener = null;
    
    // verifyRequest runs against the exception beans before any monitor is built, so nothing is
    // created unless it returns normally.
    verifyRequest(varName, className, this.exceptionLoggerBeans);
    try
    {
      // The factory instantiates className, and the result is then cast to NdLoggingMonitor, so
      // the class must be both an NdExceptionListener and an NdLoggingMonitor; otherwise the
      // ClassCastException is wrapped by the catch below.
      NdServiceExceptionMonitorFactory factory = new NdServiceExceptionMonitorFactory(className);
      
      listener = factory.newServiceExceptionMonitor(getServer(), getService());
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      // Any RuntimeException from loading, building or naming the monitor becomes an
      // NdServiceRuntimeException carrying the service id and the localized CreationFailedFactory
      // text, with the cause kept; the add step after the catch is outside this wrapping.
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdManagedMonitoredService)getService()).addManagedNdExceptionListener(listener);
  }
  
  public void createDefaultServiceLogger(String varName)
  {
    createServiceLogger(varName, "com.quarilix.server.logging.NdServiceLoggingMonitor");
  }
  
  public void createServiceLogger(String varName, String className)
  {
    NdServiceListener listener = null;
    
    // Same sequence as the exception logger, checked against the service logger beans and
    // registered as a managed service listener.
    verifyRequest(varName, className, this.serviceLoggerBeans);
    try
    {
      NdServiceMonitorFactory factory = new NdServiceMonitorFactory(className);
      listener = factory.newServiceMonitor(getServer(), getService());
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdManagedMonitoredService)getService()).addManagedNdServiceListener(listener);
  }
  
  public void createDefaultServiceSessionManagerLogger(String varName)
  {
    createServiceSessionManagerLogger(varName, "com.quarilix.server.logging.NdServiceSessionManagerLoggingMonitor");
  }
  
  public void createServiceSessionManagerLogger(String varName, String className)
  {
    NdServiceSessionListener listener = null;
    
    verifyRequest(varName, className, this.sessionManagerLoggerBeans);
    try
    {
      // Unlike the service and exception loggers, this listener goes to the session manager of the
      // service, which therefore must be an NdLocalService.
      NdServiceSessionManagerMonitorFactory factory = new NdServiceSessionManagerMonitorFactory(className);
      
      listener = factory.newServiceSessionManagerMonitor(getServer(), getService());
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdLocalService)getService()).getManagedMonitoredServiceSessionManager().addNdServiceSessionListener(listener);
  }
  
  public void createDefaultServiceSessionPrintLogger(String varName, String clientContextId)
  {
    createServiceSessionPrintLogger(varName, clientContextId, "com.quarilix.server.logging.NdServiceSessionPrintLoggingMonitor");
  }
  
  public void createServiceSessionPrintLogger(String varName, String clientContextId, String className)
  {
    // Wraps the single id in a one-element array ("ctx1" becomes {"ctx1"}) and delegates to the
    // array form.
    createServiceSessionPrintLogger(varName, new String[] { clientContextId }, className);
  }
  
  protected void createServiceSessionPrintLogger(String varName, String[] clientContextId, String className)
  {
    NdServicePrintListener listener = null;
    
    verifyRequest(varName, className, this.sessionPrintLoggerBeans);
    
    // The ids are normalized once. The same array then goes to the factory, to the monitor and to
    // the session lookup, so all three use identical ids.
    final String[] formattedClientContextIds = formatUserInputStrings(clientContextId);
    try
    {
      NdServiceSessionMonitorFactory factory = new NdServiceSessionMonitorFactory(className);
      factory.setClientContextId(formattedClientContextIds);
      
      // The monitor must extend NdServiceSessionLoggingMonitorBase to accept the client context
      // ids, and NdLoggingMonitor to accept its name.
      listener = factory.newServiceSessionMonitor(getServer(), getService());
      ((NdServiceSessionLoggingMonitorBase)listener).setClientContextId(formattedClientContextIds);
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdLocalService)getService()).getManagedMonitoredServiceSession(formattedClientContextIds).addNdServicePrintListener(listener);
  }
  
  public void createDefaultServiceQuestionsLogger(String varName, String clientContextId)
  {
    createServiceQuestionsLogger(varName, clientContextId, "com.quarilix.server.logging.NdServiceQuestionsLoggingMonitor");
  }
  
  public void createServiceQuestionsLogger(String varName, String clientContextId, String className)
  {
    // Same one-element wrapping as the print logger.
    createServiceQuestionsLogger(varName, new String[] { clientContextId }, className);
  }
  
  /**
   * Attaches to the interactive session found for the formatted ids through
   * getManagedIteractiveServiceSession, not to the monitored session used by the print and
   * user-defined event loggers.
   */
  protected void createServiceQuestionsLogger(String varName, String[] clientContextId, String className)
  {
    NdServiceQuestionsListener listener = null;
    
    verifyRequest(varName, className, this.questionsLoggerBeans);
    
    final String[] formattedClientContextIds = formatUserInputStrings(clientContextId);
    try
    {
      NdServiceQuestionsMonitorFactory factory = new NdServiceQuestionsMonitorFactory(className);
      factory.setClientContextId(clientContextId);
      
      listener = factory.newServiceQuestionsMonitor(getServer(), getService());
      ((NdServiceSessionLoggingMonitorBase)listener).setClientContextId(formattedClientContextIds);
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdLocalService)getService()).getManagedIteractiveServiceSession(formattedClientContextIds).addNdServiceQuestionsListener(listener);
  }
  
  public void createDefaultServiceUserDefinedEventLogger(String varName, String clientContextId)
  {
    createServiceUserDefinedEventLogger(varName, clientContextId, "com.quarilix.server.logging.NdServiceSessionUserDefinedEventLoggingMonitor");
  }
  
  public void createServiceUserDefinedEventLogger(String varName, String clientContextId, String className)
  {
    // Same one-element wrapping as the print logger.
    createServiceUserDefinedEventLogger(varName, new String[] { clientContextId }, className);
  }
  
  protected void createServiceUserDefinedEventLogger(String varName, String[] clientContextId, String className)
  {
    NdServiceUserDefinedEventListener listener = null;
    
    verifyRequest(varName, className, this.userDefinedEventLoggerBeans);
    
    final String[] formattedClientContextIds = formatUserInputStrings(clientContextId);
    try
    {
      // No client context is given to this factory; the ids reach the monitor only through
      // setClientContextId after it is created.
      NdServiceUserDefinedEventMonitorFactory factory = new NdServiceUserDefinedEventMonitorFactory(className);
      
      listener = factory.newServiceUserDefinedEventMonitor(getServer(), getService());
      ((NdServiceSessionLoggingMonitorBase)listener).setClientContextId(formattedClientContextIds);
      ((NdLoggingMonitor)listener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdLocalService)getService()).getManagedMonitoredServiceSession(formattedClientContextIds).addNdServiceUserDefinedEventListener(listener);
  }
  
  public void createDefaultServiceAgentLogger(String varName, String clientContextId)
  {
    createServiceAgentLogger(varName, clientContextId, "com.quarilix.server.logging.NdRulesServiceAgentLoggingMonitor");
  }
  
  public void createServiceAgentLogger(String varName, String clientContextId, String className)
  {
    // Same one-element wrapping as the print logger.
    createServiceAgentLogger(varName, new String[] { clientContextId }, className);
  }
  
  /**
   * Public, unlike the other array forms, and attaches to the managed agent found for the
   * formatted ids rather than to a session.
   */
  public void createServiceAgentLogger(String varName, String[] clientContextId, String className)
  {
    NdServiceAgentListener agentListener = null;
    
    verifyRequest(varName, className, this.rulesServiceAgentLoggerBeans);
    
    String[] formattedClientContextIds = formatUserInputStrings(clientContextId);
    try
    {
      NdServiceAgentMonitorFactory factory = new NdServiceAgentMonitorFactory(className);
      
      agentListener = factory.newServiceAgentMonitor(getServer(), getService());
      ((NdServiceSessionLoggingMonitorBase)agentListener).setClientContextId(formattedClientContextIds);
      ((NdLoggingMonitor)agentListener).setLoggerName(varName);
    }
    catch (RuntimeException rtex)
    {
      throw new NdServiceRuntimeException(getService().getServiceId(), NdStrings.getString("CreationFailedFactory"), rtex);
    }
    ((NdLocalService)getService()).getManagedMonitoredServiceAgent(formattedClientContextIds).addNdServiceAgentListener(agentListener);
  }
  
  /**
   * Chooses a bean class name, a publisher class name and the Vector that will hold the bean,
   * based on the monitor's runtime type; the first matching instanceof wins, and a monitor of none
   * of the seven types is ignored.
   */
  public void publishLoggingMonitor(NdLoggingMonitor monitor, NdService service)
  {
    String loggerPublisherClassName = null;
    String mgmtBeanClassName = null;
    
    Vector beansCollection = null;
    if ((monitor instanceof NdServiceLoggingMonitor))
    {
      mgmtBeanClassName = "NdDefaultServiceLoggingMonitorMgmtBean";
      // With .NET support off the JMX publisher is chosen, with it on the WMI one; every branch
      // repeats this test.
      if (!NdDotNETLib.isDotNETSupportEnabled()) {
        loggerPublisherClassName = "jmx.logger.NdJMXLoggingMonitorMgmtBeanPublisher";
      } else {
        loggerPublisherClassName = "wmi.logger.NdWMILoggingMonitorMgmtBeanPublisher";
      }
      beansCollection = this.serviceLoggerBeans;
    }
    else if ((monitor instanceof NdServiceSessionManagerLoggingMonitor))
    {
      mgmtBeanClassName = "NdDefaultServiceSessionManagerLoggingMonitorMgmtBean";
      if (!NdDotNETLib.isDotNETSupportEnabled()) {
        loggerPublisherClassName = "jmx.logger.NdJMXLoggingMonitorMgmtBeanPublisher";
      } else {
        loggerPublisherClassName = "wmi.logger.NdWMILoggingMonitorMgmtBeanPublisher";
      }
      beansCollection = this.sessionManagerLoggerBeans;
    }
    else if ((monitor instanceof NdExceptionLoggingMonitor))
    {
      mgmtBeanClassName = "NdDefaultServiceExceptionLoggingMonitorMgmtBean";
      if (!NdDotNETLib.isDotNETSupportEnabled()) {
        loggerPublisherClassName = "jmx.logger.NdJMXExceptionLoggingMonitorMgmtBeanPublisher";
      } else {
        loggerPublisherClassName = "wmi.logger.NdWMIExceptionLoggingMonitorMgmtBeanPublisher";
      }
      beansCollection = this.exceptionLoggerBeans;
    }
    // Service, session manager and exception monitors go through publishLoggerBean; only when none
    // of those matched are the four session-scoped types tried, and those go through
    // publishSessionLoggerBean.
    if (beansCollection != null)
    {
      publishLoggerBean(mgmtBeanClassName, loggerPublisherClassName, monitor, service, beansCollection);
    }
    else
    {
      if ((monitor instanceof NdServiceSessionPrintLoggingMonitor))
      {
        mgmtBeanClassName = "NdDefaultServiceSessionPrintLoggingMonitorMgmtBean";
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
          // Example: a print monitor with .NET support off yields
          // NdDefaultServiceSessionPrintLoggingMonitorMgmtBean, the JMX session publisher and
          // sessionPrintLoggerBeans; user-defined event and questions monitors share that
          // publisher and differ only in bean class and Vector.
          loggerPublisherClassName = "jmx.logger.NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher";
        } else {
          loggerPublisherClassName = "wmi.logger.NdWMIServiceSessionLoggingMonitorMgmtBeanPublisher";
        }
        beansCollection = this.sessionPrintLoggerBeans;
      }
      else if ((monitor instanceof NdServiceSessionUserDefinedEventLoggingMonitor))
      {
        mgmtBeanClassName = "NdDefaultServiceUserDefinedEventLoggingMonitorMgmtBean";
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
          loggerPublisherClassName = "jmx.logger.NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher";
        } else {
          loggerPublisherClassName = "wmi.logger.NdWMIServiceSessionLoggingMonitorMgmtBeanPublisher";
        }
        beansCollection = this.userDefinedEventLoggerBeans;
      }
      else if ((monitor instanceof NdServiceQuestionsLoggingMonitor))
      {
        mgmtBeanClassName = "NdDefaultServiceQuestionsLoggingMonitorMgmtBean";
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
          loggerPublisherClassName = "jmx.logger.NdJMXServiceSessionLoggingMonitorMgmtBeanPublisher";
        } else {
          loggerPublisherClassName = "wmi.logger.NdWMIServiceSessionLoggingMonitorMgmtBeanPublisher";
        }
        beansCollection = this.questionsLoggerBeans;
      }
      else if ((monitor instanceof NdRulesServiceAgentLoggingMonitor))
      {
        mgmtBeanClassName = "NdDefaultRulesServiceAgentLoggingMonitorMgmtBean";
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
          // The agent logger has its own publisher pair, unlike the other three session-scoped
          // kinds.
          loggerPublisherClassName = "jmx.logger.NdJMXRulesServiceAgentLoggingMonitorMgmtBeanPublisher";
        } else {
          loggerPublisherClassName = "wmi.logger.NdWMIRulesServiceAgentLoggingMonitorMgmtBeanPublisher";
        }
        beansCollection = this.rulesServiceAgentLoggerBeans;
      }
      if (beansCollection != null) {
        publishSessionLoggerBean(mgmtBeanClassName, loggerPublisherClassName, monitor, service, beansCollection);
      }
    }
  }
  
  /**
   * Synchronized on this instance. It picks the Vector for the monitor's type, lets unregisterBean
   * take the matching bean out of it, and unpublishes that bean's publisher.
   */
  public synchronized void unpublishLoggingMonitor(NdLoggingMonitor oldMonitor)
  {
    NdMgmtBean bean = null;
    if ((oldMonitor instanceof NdServiceLoggingMonitor))
    {
      if (this.serviceLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.serviceLoggerBeans);
      }
    }
    else if ((oldMonitor instanceof NdServiceSessionManagerLoggingMonitor))
    {
      if (this.sessionManagerLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.sessionManagerLoggerBeans);
      }
    }
    else if ((oldMonitor instanceof NdExceptionLoggingMonitor))
    {
      if (this.exceptionLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.exceptionLoggerBeans);
      }
    }
    else if ((oldMonitor instanceof NdServiceSessionPrintLoggingMonitor))
    {
      if (this.sessionPrintLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.sessionPrintLoggerBeans);
      }
    }
    else if ((oldMonitor instanceof NdServiceSessionUserDefinedEventLoggingMonitor))
    {
      if (this.userDefinedEventLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.userDefinedEventLoggerBeans);
      }
    }
    else if ((oldMonitor instanceof NdServiceQuestionsLoggingMonitor))
    {
      if (this.questionsLoggerBeans != null) {
        bean = (NdMgmtBean)unregisterBean(oldMonitor, this.questionsLoggerBeans);
      }
    }
    else if (((oldMonitor instanceof NdRulesServiceAgentLoggingMonitor)) && 
      (this.rulesServiceAgentLoggerBeans != null)) {
      bean = (NdMgmtBean)unregisterBean(oldMonitor, this.rulesServiceAgentLoggerBeans);
    }
    // A null result, as for a monitor of none of the seven types, skips the unpublish.
    if (bean != null) {
      bean.getPublisher().unpublish();
    }
  }
}
