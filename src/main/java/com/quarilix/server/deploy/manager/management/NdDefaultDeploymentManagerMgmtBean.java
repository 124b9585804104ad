package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerExceptionMonitorFactory;
import com.quarilix.server.config.NdDeploymentManagerMonitorFactory;
import com.quarilix.server.config.NdEventFilterFactory;
import com.quarilix.server.deploy.manager.NdDeploymentEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerEvent;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerListener;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdManagedDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.deploy.manager.logging.NdDMExceptionLoggingMonitor;
import com.quarilix.server.deploy.manager.logging.NdDMLoggingMonitor;
import com.quarilix.server.deploy.manager.logging.NdDeploymentManagerLoggingMonitor;
import com.quarilix.server.deploy.manager.management.logger.NdDMLoggingMonitorMgmtBean;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.config.NdDMExceptionLoggingMonitorMgmtBeanFactory;
import com.quarilix.server.management.config.NdDMLoggingMonitorMgmtBeanFactory;
import com.quarilix.server.management.config.NdDMProjectCacheStoreMgmtBeanFactory;
import com.quarilix.server.management.config.NdDMRulesProjectLoaderMgmtBeanFactory;
import com.quarilix.server.management.config.NdDMServerManagerMgmtBeanFactory;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.util.NdEventFilter;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * The default implementation of a deployment manager management bean. This class publishes and keeps
 * the management beans of the deployment manager's project loaders, server managers, logging monitors
 * and project cache store, and forwards deployment manager and exception events as notifications.
 *
 */
public class NdDefaultDeploymentManagerMgmtBean extends NdDMMgmtBeanBase
  implements NdDeploymentManagerMgmtBean, NdDeploymentManagerListener, NdExceptionListener
{
  /**
   * A constructor that binds the management bean to a specific deployment manager. This reads the
   * deployment manager configuration to initialize the management bean.
   *
   * @param dm A {@link NdDeploymentManager} reference
   * @param beanFactory A {@link NdMgmtBeanPublisherFactory} reference
   */
  public NdDefaultDeploymentManagerMgmtBean(NdDeploymentManager dm, NdMgmtBeanPublisherFactory beanFactory)
  {
    // Instance field initializers run after super(...) returns, so the bean Vectors below already
    // exist when publishConfiguredBeans fills them.
    super(dm, beanFactory);

    // read the configuration and publish all available beans
    NdDeploymentManagerConfig config = dm.getConfig();
    // Beans for the configured project loaders are published while the object is being built, so
    // they are listed before any caller can reach this bean.
    publishConfiguredBeans(config);
  }

  /**
   * Obtains the bean name of this management bean, which is the name of the deployment manager as
   * specified in the configuration, or "DeploymentManager" by default if one is not specified.
   *
   * @return A {@link String} representing the bean name
   */
  public String getBeanName()
  {
    String name = getDeploymentManager().getConfig().getName();
    // Only a null name gets the default; an empty configured name is returned unchanged.
    if (name == null)
      name = "DeploymentManager";
    return name;
  }

  /**
   * Disposes this management bean and the set of sub-beans in it.
   */
  public void dispose()
  {
    // Sub-beans are disposed before super.dispose(), in this order: project loaders, server
    // managers, the cache store bean with its thread, then loggers. Each Vector is set to null
    // afterwards, so the name and lookup methods that lock on it must not run after dispose().
    disposeMgmtBeans(projectLoaderMgmtBeans);
    projectLoaderMgmtBeans = null;
    disposeMgmtBeans(serverManagerMgmtBeans);
    serverManagerMgmtBeans = null;
    unpublishProjectCacheManagerMgmtBean();
    disposeMgmtBeans(loggingMonitorMgmtBeans);
    loggingMonitorMgmtBeans = null;
    super.dispose();
  }

  /**
   * Disposes every bean but leaves them in the Vector; the caller drops the whole Vector. The
   * argument must not be null, since it is also the lock.
   */
  private void disposeMgmtBeans(Vector mgmtBeans)
  {
    synchronized(mgmtBeans)
    {
      for (Enumeration e=mgmtBeans.elements();e.hasMoreElements();)
      {
        NdMgmtBean mgmtBean = (NdMgmtBean) e.nextElement();
        mgmtBean.dispose();
      }
    }
  }

  // *********************************************************************************************
  // * DeploymentManagerListener interface implementation
  // *********************************************************************************************

  /**
   * Handles a deployment manager event.
   *
   * @param event An {@link NdDeploymentManagerEvent}
   */
  public void onDeploymentManagerEvent(NdDeploymentManagerEvent event)
  {
    // The enabled flag is tested before the filter, so while notifications are off no filter is
    // built from the factory.
    if (!notificationEnabled)
      return;

    if (!isDMEventAccepted(event))
      return;

    // The notification text is the event's own message, with the event attached.
    getNotificationPublisher().sendDeploymentManagerNotification(event.getMessage(), event);
  }

  // *********************************************************************************************
  // * Exception Listener implementation
  // *********************************************************************************************

  /**
   * Handles a Exception Notification.
   */
  public void onException(NdExceptionEvent e)
  {
    // Same gate order as deployment manager events: the flag first, then the lazily built filter.
    if (!exceptionNotificationEnabled)
      return;

    if (!isDMExceptionEventAccepted(e))
      return;

    Exception exp = (Exception)(e.getException());
    String msg;
    // The "all stack traces" setting takes precedence; the single stack trace is used only when it
    // is off, and the plain message only when both are off.
    if (isIncludeAllStackTracesInExceptionNotificationMessage())
    {
      msg = NdWrappedExceptionSupport.getAllStackTraces(exp);
    }
    else if (isIncludeStackTraceInExceptionNotificationMessage())
    {
      msg = NdWrappedExceptionSupport.getStackTrace(exp);
    }
    else
    {
      msg = NdWrappedExceptionSupport.getMessage(exp);
    }
    // This fetches the same publisher that getNotificationPublisher() returns.
    NdDeploymentManagerNotificationPublisher publisher = (NdDeploymentManagerNotificationPublisher)getPublisher();
    publisher.sendExceptionNotification(msg, e);
  }

  // *********************************************************************************************
  // * Member variable for holding on the exception Notification Event Filter
  // *********************************************************************************************

  private NdEventFilterFactory dmExceptionNotificationFilterFactory;
  /**
   * Built lazily from dmExceptionNotificationFilterFactory and then kept for good.
   */
  private NdEventFilter dmExceptionNotificationFilter;

  /**
   * Check an event whether it can pass through or not with respect to Event Filter setting.
   *
   * If there is not filter set, always true to the default behavior.
   *
   * @param event NdExceptionEvent object
   *
   * @return boolean is is allowed to go through or not
   */
  protected boolean isDMExceptionEventAccepted(EventObject event)
  {
    // With no factory and no filter, every event is accepted.
    boolean isAccepted = true;

    // The filter is created once, on the first event after a factory is set. A later
    // setDMExceptionNotificationFilterFactory call does not replace a filter that was already
    // built.
    if ((null == dmExceptionNotificationFilter) &&
        (null != dmExceptionNotificationFilterFactory))
    {
      dmExceptionNotificationFilter = dmExceptionNotificationFilterFactory.newEventFilter();
    }

    if (null != dmExceptionNotificationFilter)
    {
      isAccepted = dmExceptionNotificationFilter.isEventEnabled(event);
    }

    return isAccepted;
  }

  /**
   * Get the current NdEventFilterFactory object in used
   * @return NdEventFilterFactory object
   */
  public NdEventFilterFactory getDMExceptionNotificationFilterFactory()
  {
    return dmExceptionNotificationFilterFactory;
  }

  /**
   * Set the NdEventFilterFactory to be used in here.
   * @param eventFilterFactory    NdEventFilterFactory object
   */
  public void setDMExceptionNotificationFilterFactory(NdEventFilterFactory eventFilterFactory)
  {
    dmExceptionNotificationFilterFactory = eventFilterFactory;
  }

  // *********************************************************************************************
  // * Member variable for holding on the Notification Event Filter
  // *********************************************************************************************

  private NdEventFilterFactory dmNotificationFilterFactory;
  /**
   * Built lazily from dmNotificationFilterFactory and then kept for good.
   */
  private NdEventFilter dmNotificationFilter;

  /**
   * Check an event whether it can pass through or not with respect to Event Filter setting.
   *
   * If there is not filter set, always true to the default behavior.
   *
   * @param event NdDeploymentManagerEvent object
   *
   * @return boolean is is allowed to go through or not
   */
  protected boolean isDMEventAccepted(EventObject event)
  {
    // With no factory and no filter, every event is accepted.
    boolean isAccepted = true;

    // The filter is created once, on the first event after a factory is set. A later
    // setDMNotificationFilterFactory call does not replace a filter that was already built.
    if ((null == dmNotificationFilter) &&
        (null != dmNotificationFilterFactory))
    {
      dmNotificationFilter = dmNotificationFilterFactory.newEventFilter();
    }

    if (null != dmNotificationFilter)
    {
      isAccepted = dmNotificationFilter.isEventEnabled(event);
    }

    return isAccepted;
  }

  /**
   * Get the current NdEventFilterFactory object in used
   * @return NdEventFilterFactory object
   */
  public NdEventFilterFactory getDMNotificationFilterFactory()
  {
    return dmNotificationFilterFactory;
  }

  /**
   * Set the NdEventFilterFactory to be used in here.
   * @param eventFilterFactory    NdEventFilterFactory object
   */
  public void setDMNotificationFilterFactory(NdEventFilterFactory eventFilterFactory)
  {
    dmNotificationFilterFactory = eventFilterFactory;
  }

  /**
   * Obtains the deployment manager notification publisher.
   *
   * @return A {@link NdDeploymentManagerNotificationPublisher}
   */
  protected NdDeploymentManagerNotificationPublisher getNotificationPublisher()
  {
    return (NdDeploymentManagerNotificationPublisher)getPublisher();
  }

  // *********************************************************************************************
  // * NdDeploymentManagerMgmtBean interface implementation
  // *********************************************************************************************

  /**
   * Obtains a list of the names of all the registered server manager management beans. This list of
   * beans is known to change as the server managers are registered and unregistered, so you should
   * always test for a valid name at the consumer side.
   *
   * @return A {@link String} array representing the full names of the registered server manager
   * management beans
   */
  public String[] getServerManagerMgmtBeanNames()
  {
    return toFullNames(serverManagerMgmtBeans);
  }

  /**
   * Obtains a list of the names of all the registered project loader management beans. This list of
   * beans is known to change as the project loaders are registered and unregistered, so you should
   * always test for a valid name at the consumer side.
   *
   * @return A {@link String} array representing the full names of the registered project loader
   * management beans
   */
  public String[] getProjectLoaderMgmtBeanNames()
  {
    return toFullNames(projectLoaderMgmtBeans);
  }

  /**
   * Obtains the name of the registered cache store management bean. This list of beans is known to
   * change as the cache store is registered and unregistered, so you should always test for a valid
   * name at the consumer side.
   *
   * @return A {@link String} representing the full name of the registered cache store management
   * bean.
   */
  public String getCacheStoreMgmtBeanName()
  {
    // Null whenever no cache store bean is published, either before
    // publishProjectCacheManagerMgmtBean or after unpublishProjectCacheManagerMgmtBean.
    String name = null;
    if (projectCacheStoreMgmtBean != null)
      name = ((NdMgmtBean) projectCacheStoreMgmtBean).getFullName();

    return name;
  }

  /**
   * Obtains a list of the names of all the registered deployment manager loggers. This list of beans is
   * known to change as the loggers are registered and unregistered, so you should always test for a valid
   * name at the consumer side.
   *
   * @return A {@link String} array representing the full names of the registered deployment manager
   * loggers.
   */
  public String[] getDMLoggerMgmtBeanNames()
  {
    return toFullNames(loggingMonitorMgmtBeans);
  }

  /**
   * Returns a snapshot taken under the Vector's lock; it is empty, never null, when no beans are
   * registered. The lock is taken on the Vector itself, so the field must still be set.
   */
  private String[] toFullNames(Vector mgmtBeans)
  {
    String[] beanNames = new String[0];

    synchronized (mgmtBeans)
    {
      if (mgmtBeans != null && !mgmtBeans.isEmpty())
      {
        // Size and contents are read under the same lock, so the array matches one consistent
        // state of the Vector.
        beanNames = new String[mgmtBeans.size()];
        for (int i=0;i<mgmtBeans.size();i++)
        {
          NdMgmtBean mgmtBean = (NdMgmtBean) mgmtBeans.elementAt(i);
          beanNames[i] = mgmtBean.getFullName();
        }
      }
    }
    return beanNames;
  }

  /**
   * Creates and registers an instance of the default deployment manager logging monitor with the
   * deployment manager.
   *
   * @param loggerName A {@link String} specifying the desired name of the logger; this roughly
   * corresponds to the category of log messages that are generated
   */
  public void createDefaultDeploymentManagerLogger(String loggerName)
  {
    // Uses defaultLoggerClassName, so the created logger is an NdDeploymentManagerLoggingMonitor.
    createDeploymentManagerLogger(loggerName, defaultLoggerClassName);
  }

  /**
   * Creates and registers the specified type of deployment manager logging monitor with the
   * deployment manager.
   *
   * @param loggerName A {@link String} specifying the desired name of the logger; this roughly
   * corresponds to the category of log messages that are generated.
   * @param className A {@link String} representing the class name of the log monitor. This class must
   * be a {@link NdDMLoggingMonitor}.
   */
  public void createDeploymentManagerLogger(String loggerName, String className)
  {
    NdDeploymentManagerListener logger = null;
    try
    {
      // The cast to NdDMLoggingMonitor sits inside this try. A class of the wrong type fails with
      // a ClassCastException, which is reported as a creation failure, the same as a factory
      // error.
      NdDeploymentManagerMonitorFactory factory = new NdDeploymentManagerMonitorFactory(className);
      logger = factory.newDeploymentManagerMonitor(getDeploymentManager());
      ((NdDMLoggingMonitor) logger).setLoggerName(loggerName);
    }
    catch(RuntimeException factoryException)
    {
      throw new NdDeploymentManagerRuntimeException(NdStrings.getString("CreationLoggerFailedFactory"), factoryException);
    }

    try
    {
      // Only reached once creation and naming succeeded. A registration failure gets its own
      // message so it can be told apart from a creation failure.
      getDeploymentManager().addManagedDeploymentManagerListener(logger);
    }
    catch(NdDeploymentManagerException addException)
    {
      throw new NdDeploymentManagerRuntimeException(NdStrings.getString("AddLoggerFailed"), addException);
    }
  }

  /**
   * Creates and registers an instance of the default deployment manager exception logging monitor
   * with the deployment manager.
   *
   * @param loggerName A {@link String} specifying the desired name of the logger; this roughly
   * corresponds to the category of log messages that are generated
   */
  public void createDefaultExceptionLogger(String loggerName)
  {
    // Uses defaultExceptionLoggerClassName, so the created logger is an
    // NdDMExceptionLoggingMonitor.
    createExceptionLogger(loggerName, defaultExceptionLoggerClassName);
  }

  /**
   * Creates and registers the specified type of deployment manager exception logging monitor with
   * the deployment manager.
   *
   * @param loggerName A {@link String} specifying the desired name of the logger; this roughly
   * corresponds to the category of log messages that are generated.
   * @param className A {@link String} representing the class name of the log monitor. This class must
   * be a {@link NdDMLoggingMonitor}.
   */
  public void createExceptionLogger(String loggerName, String className)
  {
    NdExceptionListener logger = null;
    try
    {
      // As with deployment manager loggers, a wrong class type fails the cast inside this try and
      // is wrapped as a creation failure.
      NdDeploymentManagerExceptionMonitorFactory factory = new NdDeploymentManagerExceptionMonitorFactory(className);
      logger = factory.newExceptionMonitor(getDeploymentManager());
      ((NdDMLoggingMonitor) logger).setLoggerName(loggerName);
    }
    catch(RuntimeException factoryException)
    {
      throw new NdDeploymentManagerRuntimeException(NdStrings.getString("CreationLoggerFailedFactory"), factoryException);
    }

    try
    {
      // A registration failure is reported with the "AddLoggerFailed" message, separate from
      // creation failures.
      getDeploymentManager().addManagedExceptionListener(logger);
    }
    catch(NdDeploymentManagerException addException)
    {
      throw new NdDeploymentManagerRuntimeException(NdStrings.getString("AddLoggerFailed"), addException);
    }
  }

  /**
   * Explicitly requests a reset of the project. This cleans the project from the cache store, if
   * there is one, and sends a deployment event for the project to the deployment manager.
   * 
   * @param projectId The ID of this project.
   */
  public void requestReset(String projectId)
  {
    // Without a published cache store bean, the reset only sends the deployment event.
    if (projectCacheStoreMgmtBean != null)
    {
      projectCacheStoreMgmtBean.cleanProjects(projectId);;
    }

    // A single-status array for the given project, sent with this bean as the event source and
    // RULES_SOURCES_UPDATED as the event type.
    NdRulesProjectStatus status = new NdRulesProjectStatus(projectId, null, true);
    NdRulesProjectStatus[] statuses = new NdRulesProjectStatus[] { status };

    getDeploymentManager().onDeploymentEvent(new NdDeploymentEvent(this, statuses, NdDeploymentEvent.RULES_SOURCES_UPDATED));
  }

  /**
   * Enables and disables the notification publishing functionality of the deployment manager management
   * bean. If disabled, no notifications of DeploymentManagerEvents will be sent until the notification
   * is re-enabled.
   *
   * @param enable {@link <CODE>true</CODE>} to enable notification publishing; {@link
   * <CODE>false</CODE>} to disable notification publishing
   */
  public void setNotificationEnabled(boolean enable)
  {
    this.notificationEnabled = enable;
  }

  /**
   * Identifies whether notification publishing of deployment manager events is currently enabled.
   *
   * @return {@link <CODE>true</CODE>} to enable notification publishing; {@link <CODE>false</CODE>}
   * to disable notification publishing
   */
  public boolean isNotificationEnabled()
  {
    return notificationEnabled;
  }

  /**
   * Identifies whether notification publishing of deployment manager exception events is currently
   * enabled.
   *
   * @return {@link <CODE>true</CODE>} to enable notification publishing; {@link <CODE>false</CODE>}
   * to disable notification publishing
   */
  public boolean isExceptionNotificationEnabled()
  {
    return exceptionNotificationEnabled;
  }

  /**
   * Enables and disables the notification publishing functionality of the deployment manager management
   * bean exception listener. If disabled, no notifications of exception events will be sent until
   * the notification is re-enabled.
   *
   * @param enable {@link <CODE>true</CODE>} to enable notification publishing; {@link
   * <CODE>false</CODE>} to disable notification publishing
   */
  public void setExceptionNotificationEnabled(boolean enable)
  {
    this.exceptionNotificationEnabled = enable;
  }

  /**
   * Identifies whether the notification messages for deployment manager exception events should include
   * the stack trace.
   *
   * @return {@link <CODE> true </CODE> is requesting stack trace in the notification message; {@link
   * <CODE> false </CODE> otherwise.
   */
  public boolean isIncludeStackTraceInExceptionNotificationMessage ()
  {
    return includeStackTraceInExceptionNotification;
  }

  /**
   * Enables and disables the presence of stack trace in exception notification messages.
   *
   * @param enable {@link <CODE> true </CODE> to enable the stackTrace in notification message;
   * {@link <CODE> false </CODE> else.
   */
  public void setIncludeStackTraceInExceptionNotificationMessage (boolean enable)
  {
    this.includeStackTraceInExceptionNotification = enable;
  }

  /**
   * Identifies whether the notification messages for deployment manager exception events should include
   * all nested stack traces.
   *
   * @return {@link <CODE> false </CODE> if no nested stack trace is included in the notifications; and
   * {@link <CODE> true </CODE> if such nested stack traces are to be included in the exception
   * notification.
   */
  public boolean isIncludeAllStackTracesInExceptionNotificationMessage ()
  {
    return includeAllStackTracesInExceptionNotification;
  }

  /**
   * Enables and disables the presence of nested stack traces in exception notification messages.
   *
   * @param enable {@link <CODE> true </CODE> to enable nested stack traces in notification messages;
   * {@link <CODE> false </CODE> else.
   */
  public void setIncludeAllStackTracesInExceptionNotificationMessage (boolean enable)
  {
    this.includeAllStackTracesInExceptionNotification = enable;
  }

  // *********************************************************************************************
  // * Sub-MgmtBean publication methods
  // *********************************************************************************************

  // parses the project loader configuration elements and calls the appropriate publish methods
  private void publishConfiguredBeans(NdDeploymentManagerConfig config)
  {
    // Loader beans are published in this order: plain loaders, then innovator loaders, then
    // serialized loaders. The name list returned by getProjectLoaderMgmtBeanNames follows the same
    // order.
    NdRulesProjectLoaderFactory[] projectLoaderFactories = config.getRulesProjectLoaderFactory();
    if (projectLoaderFactories != null)
      publishRulesProjectLoaderMgmtBeans(projectLoaderFactories);

    // The innovator factories go through the NdRulesProjectLoaderFactory[] overload, since the
    // array is passed where that element type is expected.
    NdRulesProjectInnovatorLoaderFactory[] innovatorParseTreeLoaderFactories = config.getRulesProjectInnovatorLoaderFactory();
    if (innovatorParseTreeLoaderFactories != null)
      publishRulesProjectLoaderMgmtBeans(innovatorParseTreeLoaderFactories);

    NdSerializedRulesProjectLoaderFactory[] serializedProjectLoaderFactories = config.getSerializedRulesProjectLoaderFactory();
    if (serializedProjectLoaderFactories != null)
      publishSerializedProjectLoaderMgmtBeans(serializedProjectLoaderFactories);
  }

  /**
   * Creates and publishes management beans for rules project loaders.
   *
   * @param factories A {@link NdRulesProjectLoaderFactory} array.
   *
   * See also {@link #unpublishRulesProjectLoaderMgmtBean(NdDMRulesProjectLoaderMgmtBean)
   * unpublishRulesProjectLoaderMgmtBean(NdDMRulesProjectLoaderMgmtBean)}.
   */
  public void publishRulesProjectLoaderMgmtBeans(NdRulesProjectLoaderFactory[] factories)
  {
    NdDMRulesProjectLoaderMgmtBeanFactory mgmtBeanFactory = null;
    NdDMRulesProjectLoaderMgmtBean projectMgmtBean = null;
    if (factories != null)
    {
      for (int i=0;i<factories.length;i++)
      {
        mgmtBeanFactory = new NdDMRulesProjectLoaderMgmtBeanFactory();
        projectMgmtBean = mgmtBeanFactory.newNdRulesProjectLoaderMgmtBean(getDeploymentManager(), factories[i]);
        // Adding and publishing happen under the Vector's lock, so name listings never see a
        // loader bean that is half registered.
        synchronized(projectLoaderMgmtBeans)
        {
          // add this project management bean to the deployment manager management bean
          projectLoaderMgmtBeans.addElement(projectMgmtBean);

          // publish the project management bean
          ((NdDMMgmtBeanBase) projectMgmtBean).publish();
        }
        // give the project bean a reference back to this deployment manager management bean
        ((NdDefaultDMRulesProjectLoaderMgmtBean) projectMgmtBean).setDeploymentManagerMgmtBean(this);
      }
    }
  }

  /**
   * Creates and publishes management beans for serialized rules project loaders.
   *
   * @param factories A {@link NdSerializedRulesProjectLoaderFactory} array.
   *
   * See also {@link #unpublishRulesProjectLoaderMgmtBean(NdDMRulesProjectLoaderMgmtBean)
   * unpublishRulesProjectLoaderMgmtBean(NdDMRulesProjectLoaderMgmtBean)}.
   */
  public void publishSerializedProjectLoaderMgmtBeans(NdSerializedRulesProjectLoaderFactory[] factories)
  {
    // Same steps as publishRulesProjectLoaderMgmtBeans, but for serialized loader factories. The
    // factory must still yield an NdDefaultDMRulesProjectLoaderMgmtBean, or the back-reference
    // cast fails.
    NdDMRulesProjectLoaderMgmtBeanFactory mgmtBeanFactory = null;
    NdDMRulesProjectLoaderMgmtBean projectMgmtBean = null;
    if (factories != null)
    {
      for (int i=0;i<factories.length;i++)
      {
        mgmtBeanFactory = new NdDMRulesProjectLoaderMgmtBeanFactory();
        projectMgmtBean = mgmtBeanFactory.newNdRulesProjectLoaderMgmtBean(getDeploymentManager(), factories[i]);
        synchronized(projectLoaderMgmtBeans)
        {
          // add this project management bean to the deployment manager management bean
          projectLoaderMgmtBeans.addElement(projectMgmtBean);

          // publish the project management bean
          ((NdDMMgmtBeanBase) projectMgmtBean).publish();
        }
        // give the project bean a reference back to this deployment manager management bean
        ((NdDefaultDMRulesProjectLoaderMgmtBean) projectMgmtBean).setDeploymentManagerMgmtBean(this);
      }
    }
  }

  /**
   * Unpublishes the management bean for a rules project loader.
   *
   * @param mgmtBean The {@link NdDMRulesProjectLoaderMgmtBean} representing the rules project loader
   * whose management interface should be unpublished
   *
   * See also {@link #publishRulesProjectLoaderMgmtBeans(NdRulesProjectLoaderFactory[])
   * publishRulesProjectLoaderMgmtBeans(NdRulesProjectLoaderFactory[])}.
   */
  public void unpublishRulesProjectLoaderMgmtBean(NdDMRulesProjectLoaderMgmtBean mgmtBean)
  {
    synchronized(projectLoaderMgmtBeans)
    {
      // removeElement drops only the first equal entry; the bean is disposed even if it was not in
      // the list.
      projectLoaderMgmtBeans.removeElement(mgmtBean);
      ((NdDMMgmtBeanBase) mgmtBean).dispose();
    }
  }

  /**
   * Creates and publishes the management bean for a server manager to the deployment manager.
   *
   * @param serverManager A {@link NdDeploymentManagerServerManager} to provide a management
   * interface to
   */
  public void publishServerManagerMgmtBean(NdDeploymentManagerServerManager serverManager)
  {
    // The server manager must be an NdManagedDeploymentManagerServerManager; any other type fails
    // the casts below with a ClassCastException.
    NdDMServerManagerMgmtBeanFactory mgmtBeanFactory = new NdDMServerManagerMgmtBeanFactory();
    NdDMServerManagerMgmtBean rsmMgmtBean =
        mgmtBeanFactory.newNdDeploymentManagerServerManagerMgmtBean(getDeploymentManager(),
                                                                    (NdManagedDeploymentManagerServerManager)serverManager);

    ((NdManagedDeploymentManagerServerManager)serverManager).setDMServerManagerMgmtBean(rsmMgmtBean);

    // Here the bean is published before it is added, the opposite of the loader beans; both steps
    // share the Vector's lock.
    synchronized(serverManagerMgmtBeans)
    {
      ((NdMgmtBean)rsmMgmtBean).publish();
      serverManagerMgmtBeans.addElement(rsmMgmtBean);
    }

    // give the server manager management bean a reference back to this deployment manager
    // management bean
    ((NdDefaultDMServerManagerMgmtBean)rsmMgmtBean).setDeploymentManagerMgmtBean(this);
  }

  /**
   * Only NdDeploymentManagerLoggingMonitor and NdDMExceptionLoggingMonitor are accepted; anything
   * else throws before any bean is added. This bean's full name is passed to the factory.
   */
  public void publishLoggingMonitor(NdDMLoggingMonitor loggingMonitor)
  {
    NdMgmtBean baseBean = null;
    if (loggingMonitor instanceof NdDeploymentManagerLoggingMonitor)
      baseBean = (NdMgmtBean) (new NdDMLoggingMonitorMgmtBeanFactory().newLoggingMonitorMgmtBean(getDeploymentManager(),
                                                                                                loggingMonitor, getFullName()));
    else if (loggingMonitor instanceof NdDMExceptionLoggingMonitor)
      baseBean = (NdMgmtBean) (new NdDMExceptionLoggingMonitorMgmtBeanFactory().newLoggingMonitorMgmtBean(getDeploymentManager(),
                                                                                                          loggingMonitor, getFullName()));
    else
      throw new NdDeploymentManagerRuntimeException(NdStrings.formatString("UnknownDMLoggingMonitor", loggingMonitor));

    // The bean is added before it is published, under the same lock that name listings take.
    synchronized(loggingMonitorMgmtBeans)
    {
      loggingMonitorMgmtBeans.addElement(baseBean);
      baseBean.publish();
    }
  }

  /**
   * Takes both this object's monitor and the Vector's lock. Monitors are matched by identity, and
   * only the first matching bean is removed and disposed. Every element must be an
   * NdDMLoggingMonitorMgmtBean, or the cast inside the loop fails.
   */
  public synchronized void unpublishLoggingMonitor(NdDMLoggingMonitor monitor)
  {
    if (loggingMonitorMgmtBeans == null)
      return;
    synchronized (loggingMonitorMgmtBeans)
    {
      if (loggingMonitorMgmtBeans != null)
      {
        for (int i = 0; i < loggingMonitorMgmtBeans.size(); i++)
        {
          NdDMLoggingMonitorMgmtBean loggingMonitorMgm = (NdDMLoggingMonitorMgmtBean)loggingMonitorMgmtBeans.
            elementAt(i);
          if (loggingMonitorMgm.getLoggingMonitor() == monitor)
          {
            // Removing while indexing is fine here, because the loop exits at once.
            loggingMonitorMgmtBeans.removeElement(loggingMonitorMgm);
            loggingMonitorMgm.dispose();
            break;
          }
        }
      }
    }
  }

  /**
   * Creates and publishes the management bean for a project cache manager to the deployment manager.
   *
   * @param projectCacheManager A {@link NdProjectCacheManager} to provide a management interface to
   *
   * See also {@link #unpublishProjectCacheManagerMgmtBean()}.
   */
  public void publishProjectCacheManagerMgmtBean(NdProjectCacheManager projectCacheManager)
  {
    // Overwrites projectCacheStoreMgmtBean; unpublishProjectCacheManagerMgmtBean later acts only
    // on the bean stored last.
    NdDMProjectCacheStoreMgmtBeanFactory projectCacheStoreMgmtBeanFactory = new NdDMProjectCacheStoreMgmtBeanFactory();
    projectCacheStoreMgmtBean = projectCacheStoreMgmtBeanFactory.
                                                                 newNdDMProjectCacheManagerMgmtBean(getDeploymentManager(),
                                                                                                    projectCacheManager);

    ((NdMgmtBean)projectCacheStoreMgmtBean).publish();

    // Only a sync-capable cache store bean gets a channel and a management thread. Other bean
    // types leave projectCacheStoreMgmtThread untouched.
    if (projectCacheStoreMgmtBean instanceof NdDMProjectCacheStoreSyncMgmtBean)
    {
      // The bean and the thread share this one channel instance.
      NdDMProjectCacheStoreMgmtChannel mgmtChannel = new NdDMProjectCacheStoreMgmtChannel();
      // set the management channel on the management bean
      ((NdDMProjectCacheStoreSyncMgmtBean)projectCacheStoreMgmtBean).setDMProjectCacheStoreMgmtChannel(mgmtChannel);

      // start a management thread on the same channel
      projectCacheStoreMgmtThread = new
          NdDMProjectCacheStoreMgmtThread(getDeploymentManager(), projectCacheManager,
                                             mgmtChannel);
      projectCacheStoreMgmtThread.start();
    }
  }

  /**
   * Unpublishes the management bean for the project cache manager.
   *
   * See also {@link #publishProjectCacheManagerMgmtBean(NdProjectCacheManager)}.
   */
  public void unpublishProjectCacheManagerMgmtBean()
  {
    // Does nothing on a second call, because the bean field is cleared. The thread is stopped only
    // when a bean was still published.
    if (projectCacheStoreMgmtBean != null)
    {
      ((NdMgmtBean)projectCacheStoreMgmtBean).dispose();
      // nullify the pointer to the management bean so we cannot unpublish again
      projectCacheStoreMgmtBean = null;
      // also, stop the management thread if there is one
      if (projectCacheStoreMgmtThread != null)
      {
        // requestStop only asks the thread to stop; the reference is dropped right away without
        // waiting for the thread to end.
        projectCacheStoreMgmtThread.requestStop();
        projectCacheStoreMgmtThread = null;
      }
    }
  }

  /**
   * An operation to obtain an array of all the currently registered server manager management beans.
   * This list of beans is known to change as the server managers are registered and unregistered, so
   * you should always test for a valid name at the consumer side.
   * 
   * @return A {@link NdDMServerManagerMgmtBean} array representing the currently registered server
   * manager management beans.
   */
  public NdDMServerManagerMgmtBean[] getRegisteredServerManagerMgmtBeans()
  {
    // Returns a snapshot; it is an empty array, never null, when no server managers are
    // registered.
    NdDMServerManagerMgmtBean[] serverManagerMgmtBeanArray = new NdDMServerManagerMgmtBean[0];

    synchronized (serverManagerMgmtBeans)
    {
      if (serverManagerMgmtBeans != null && !serverManagerMgmtBeans.isEmpty())
      {
        serverManagerMgmtBeanArray = new NdDMServerManagerMgmtBean[serverManagerMgmtBeans.size()];
        for (int i = 0; i < serverManagerMgmtBeans.size(); i++)
          serverManagerMgmtBeanArray[i] = (NdDMServerManagerMgmtBean)serverManagerMgmtBeans.elementAt(i);
      }
    }

    return serverManagerMgmtBeanArray;
  }

  /**
   * Finds the registered project loader management bean for the given project ID, or null if there
   * is none.
   */
  public NdDefaultDMRulesProjectLoaderMgmtBean findProjectLoaderMgmtBean(String projectId)
  {
    // Returns null when there is no match, including when projectId is null. Every registered bean
    // must report a non-null project ID.
    NdDefaultDMRulesProjectLoaderMgmtBean projectLoaderMgmtBeanRetVal = null;
    boolean foundit = false;

    synchronized(projectLoaderMgmtBeans)
    {
      if (projectLoaderMgmtBeans != null)
      {
        // cycle through the project loader management beans until the one with this projectId is found
        for (int i=0;i<projectLoaderMgmtBeans.size();i++)
        {
          projectLoaderMgmtBeanRetVal = (NdDefaultDMRulesProjectLoaderMgmtBean)(projectLoaderMgmtBeans.elementAt(i));
          if (projectLoaderMgmtBeanRetVal.getProjectId().equals(projectId))
          {
            foundit = true;
            break;
          }
        }
      }
    }

    // Without a match, the loop variable still holds the last bean examined, so it is cleared
    // here.
    if (!foundit)
      projectLoaderMgmtBeanRetVal = null;

    return projectLoaderMgmtBeanRetVal;
  }

  /**
   * Fetches service information from all server managers.
   * 
   * @param serviceIdentifier The identifier of the service to be collected.
   */
  public NdDeploymentManagerServiceInfo[] getServiceInfo(String serviceIdentifier)
  {
    // Returns null, not an empty array, both when no server managers are registered and when none
    // reports any service info.
    NdDeploymentManagerServiceInfo[] serviceInfo = null;
    if (serverManagerMgmtBeans.isEmpty())
    {
      return serviceInfo;
    }

    // Process all registered server managers.
    Vector services = new Vector();
    // Results are collected in registration order of the server managers. Every element must be an
    // NdDefaultDMServerManagerMgmtBean.
    Enumeration serverManagerMgmtBeansEnum = serverManagerMgmtBeans.elements();
    while (serverManagerMgmtBeansEnum.hasMoreElements())
    {
      NdDefaultDMServerManagerMgmtBean serverManagerMgmtBean = (NdDefaultDMServerManagerMgmtBean)serverManagerMgmtBeansEnum.
        nextElement();
      NdDeploymentManagerServiceInfo[] serviceInfoArray = serverManagerMgmtBean.getServiceInfo(serviceIdentifier);
      if ((serviceInfoArray != null) && (serviceInfoArray.length != 0))
      {
        // append this information to the set of existing service information
        for (int i = 0; i < serviceInfoArray.length; i++)
        {
          services.addElement(serviceInfoArray[i]);
        }
      }
    }
    if (services.isEmpty())
    {
      return serviceInfo;
    }

    // Now, copy the Vector contents into a formal array.
    serviceInfo = new NdDeploymentManagerServiceInfo[services.size()];
    int i = 0;
    Enumeration servicesEnum = services.elements();
    while (servicesEnum.hasMoreElements())
    {
      NdDeploymentManagerServiceInfo currentService = (NdDeploymentManagerServiceInfo)servicesEnum.nextElement();
      serviceInfo[i++] = currentService;
    }

    return serviceInfo;
  }

  static final String defaultLoggerClassName = "com.quarilix.server.deploy.manager.logging.NdDeploymentManagerLoggingMonitor";

  static final String defaultExceptionLoggerClassName =
    "com.quarilix.server.deploy.manager.logging.NdDMExceptionLoggingMonitor";

  // a collection of management beans representing the various server managers
  private Vector serverManagerMgmtBeans = new Vector();

  // a collection of management beans representing the various rules project loaders
  private Vector projectLoaderMgmtBeans = new Vector();

  // a collection of deployment manager loggers registered with the deployment manager
  private Vector loggingMonitorMgmtBeans = new Vector();

  // a management bean representing the project cache store
  private NdDMProjectCacheStoreMgmtBean projectCacheStoreMgmtBean;

  // reference to the project cache store management thread
  private NdDMProjectCacheStoreMgmtThread projectCacheStoreMgmtThread;

  // attribute indicating whether the notification is enabled or not
  private boolean notificationEnabled = true;

  // attribute indicating whether the exception notification is enabled or not
  private boolean exceptionNotificationEnabled = true;

  // attribute indicating whether to include stack trace in exception notification message
  private boolean includeStackTraceInExceptionNotification = false;

  // attribute indicating whether to include all nested stack traces in exception notification message
  private boolean includeAllStackTracesInExceptionNotification = false;
}
