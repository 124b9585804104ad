/*
 * Keeps performance monitor beans for rule service sessions. Beans come from the configured
 * factories at publish time, or on demand for one client context. A lazily created
 * NdRuleServiceSessionPerformanceBeanManager is shared three ways: this object holds it, the local
 * service is given it, and the server's monitored service manager gets it as a listener. Removing
 * the last bean, or clearing all of them, undoes all three links and drops the manager, so the
 * next registration builds a fresh one.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdRuleServiceSessionPerformanceMonitorBeanFactory;

public abstract class NdDefaultServiceMgmtBeanPerformanceSessionBeanBase
  extends NdDefaultServiceMgmtBeanRuleSessionBeanBase
{
  /**
   * Non-null from the first registration until the last bean is deleted or all are cleared.
   */
  private NdRuleServiceSessionPerformanceBeanManager performanceBeanManager;
  /**
   * Saved when the bean manager is created so the same listener registration can be removed at
   * teardown.
   */
  private NdMonitoredServiceManager monitoredServiceManager;
  
  public NdDefaultServiceMgmtBeanPerformanceSessionBeanBase(NdServer server, NdService service, NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory)
  {
    super(server, service, mgmtBeanPublisherFactory);
  }
  
  /**
   * Performance beans are published only after the superclass has published.
   */
  public void publish()
  {
    super.publish();
    
    publishPerformanceBeans();
  }
  
  /**
   * Performance beans are cleared before the superclass disposes.
   */
  public void dispose()
  {
    clearPerformanceBeans();
    super.dispose();
  }
  
  public void createSessionPerformanceMonitorBean(String clientContextId, String antFileName)
  {
    NdRuleServiceSessionPerformanceMonitorBeanFactory factory = new NdRuleServiceSessionPerformanceMonitorBeanFactory();
    // A null or blank id, such as "  " which trims to length 0, gives the factory a null context
    // instead of a one-element array.
    if ((clientContextId != null) && (clientContextId.trim().length() != 0)) {
      factory.setClientContextId(new String[] { clientContextId });
    } else {
      factory.setClientContextId(null);
    }
    NdRuleServiceSessionPerformanceMonitorBean[] listenerBeans = factory.newNdRuleServiceSessionPerformanceMonitorBean(getServer(), getService(), this);
    registerPerformanceMonitorBeans(listenerBeans);
  }
  
  public void deleteSessionPerformanceMonitorBean(NdRuleServiceSessionPerformanceMonitorBean bean)
  {
    // Expects a bean registered earlier, so performanceBeanManager is non-null here.
    this.performanceBeanManager.removeRuleServiceSessionPerformanceMonitorBean(bean);
    ((NdMgmtBean)bean).dispose();
    // When this was the last bean, the service's reference and the listener are removed and the
    // field is nulled; a later registration recreates the manager.
    if (this.performanceBeanManager.isEmpty())
    {
      ((NdLocalService)getService()).setRuleServiceSessionPerformanceBeanManager(null);
      if (this.monitoredServiceManager != null) {
        this.monitoredServiceManager.removeNdServiceManagerListener(this.performanceBeanManager);
      }
      this.performanceBeanManager = null;
    }
  }
  
  public void removeAllSessionMgmtBeans()
  {
    clearPerformanceBeans();
    super.removeAllSessionMgmtBeans();
  }
  
  private void clearPerformanceBeans()
  {
    if (this.performanceBeanManager != null)
    {
      NdRuleServiceSessionPerformanceMonitorBean[] allBeans = this.performanceBeanManager.getAllBeans();
      if (allBeans != null) {
        // Each bean is removed from the manager and then disposed, before the manager itself is
        // detached from the service and server.
        for (int i = 0; i < allBeans.length; i++)
        {
          this.performanceBeanManager.removeRuleServiceSessionPerformanceMonitorBean(allBeans[i]);
          ((NdMgmtBean)allBeans[i]).dispose();
        }
      }
      ((NdLocalService)getService()).setRuleServiceSessionPerformanceBeanManager(null);
      if (this.monitoredServiceManager != null) {
        this.monitoredServiceManager.removeNdServiceManagerListener(this.performanceBeanManager);
      }
      this.performanceBeanManager = null;
    }
  }
  
  private void publishPerformanceBeans()
  {
    // With no factories configured, publish registers no performance beans.
    if (getRuleServiceSessionPerformanceMonitorBeanFactory() != null) {
      for (int i = 0; i < getRuleServiceSessionPerformanceMonitorBeanFactory().length; i++)
      {
        NdRuleServiceSessionPerformanceMonitorBeanFactory factory = getRuleServiceSessionPerformanceMonitorBeanFactory(i);
        registerPerformanceMonitorBeans(factory.newNdRuleServiceSessionPerformanceMonitorBean(getServer(), getService(), this));
      }
    }
  }
  
  private NdRuleServiceSessionPerformanceBeanManager getOrCreatePerformanceBeanManager()
  {
    if (this.performanceBeanManager == null)
    {
      this.performanceBeanManager = new NdRuleServiceSessionPerformanceBeanManager(getService());
      ((NdLocalService)getService()).setRuleServiceSessionPerformanceBeanManager(this.performanceBeanManager);
      this.monitoredServiceManager = ((NdLocalServer)getServer()).getManagedMonitoredServiceManager();
      if (this.monitoredServiceManager != null) {
        this.monitoredServiceManager.addNdServiceManagerListener(this.performanceBeanManager);
      }
    }
    return this.performanceBeanManager;
  }
  
  private void registerPerformanceMonitorBeans(NdRuleServiceSessionPerformanceMonitorBean[] sessionPerformanceMonitors)
  {
    // Each bean is added to the manager, which is created on the first pass, and then published.
    for (int i = 0; i < sessionPerformanceMonitors.length; i++)
    {
      getOrCreatePerformanceBeanManager().addRuleServiceSessionPerformanceMonitorBean(sessionPerformanceMonitors[i]);
      ((NdMgmtBean)sessionPerformanceMonitors[i]).getPublisher().publish();
    }
    // getOrCreatePerformanceBeanManager never returns null, so this block also runs for an empty
    // array, creating the manager and installing its filter.
    if (getOrCreatePerformanceBeanManager() != null)
    {
      // Chain an existing non-bean filter into the manager's filter before installing it on the service
      NdServiceSessionPerformanceGatheringFilter filter = ((NdLocalService)getService()).getServiceSessionPerformanceGatheringFilter();
      // Only a filter that is not already an NdServiceSessionBeanPerformanceGatheringFilter is
      // chained into the manager.
      if (!(filter instanceof NdServiceSessionBeanPerformanceGatheringFilter)) {
        getOrCreatePerformanceBeanManager().addFilter(filter);
      }
      ((NdLocalService)getService()).setServiceSessionPerformanceGatheringFilter(getOrCreatePerformanceBeanManager().getFilter());
    }
  }
  
  public void setRuleServiceSessionPerformanceMonitorBeanFactory(NdRuleServiceSessionPerformanceMonitorBeanFactory[] beanFactories)
  {
    this.ruleServiceSessionPerformanceMonitorBeanFactories = beanFactories;
  }
  
  public NdRuleServiceSessionPerformanceMonitorBeanFactory[] getRuleServiceSessionPerformanceMonitorBeanFactory()
  {
    return this.ruleServiceSessionPerformanceMonitorBeanFactories;
  }
  
  /**
   * Throws if no array has been set or the index is outside it.
   */
  public void setRuleServiceSessionPerformanceMonitorBeanFactory(int index, NdRuleServiceSessionPerformanceMonitorBeanFactory beanFactory)
  {
    this.ruleServiceSessionPerformanceMonitorBeanFactories[index] = beanFactory;
  }
  
  public NdRuleServiceSessionPerformanceMonitorBeanFactory getRuleServiceSessionPerformanceMonitorBeanFactory(int beanIndex)
  {
    return this.ruleServiceSessionPerformanceMonitorBeanFactories[beanIndex];
  }
  
  /**
   * Set through the setters; read by publishPerformanceBeans, which may leave it null.
   */
  private NdRuleServiceSessionPerformanceMonitorBeanFactory[] ruleServiceSessionPerformanceMonitorBeanFactories;
}
