package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceMonitorBean;
import com.quarilix.server.management.NdServiceMgmtBean;

/**
 * Factory for creating {@link NdRuleServiceSessionPerformanceMonitorBean rule service session performance monitoring 
 * management bean objects}.
 *
 */
public class NdRuleServiceSessionPerformanceMonitorBeanFactory
      extends NdMgmtBeanFactory
{
   //
   // Fields
   //

   /**
    * The identifiers for the client context.
    */
   private String[] clientContextIds;

   //
   // Methods
   //

   /**
    * Creates an empty NdRuleServiceSessionPerformanceMonitorBeanFactory.
    */
   public NdRuleServiceSessionPerformanceMonitorBeanFactory() {
      this(null);
   }     

   /**
    * Creates an NdRuleServiceSessionPerformanceMonitorBeanFactory that will construct an instance of javaName.
    * 
    * @param javaName the name of the class implementing the performance monitoring bean
    */
   public NdRuleServiceSessionPerformanceMonitorBeanFactory(String javaName) {
      this(javaName, new Object[0]);
   }     

   /**
    * Creates an NdRuleServiceSessionPerformanceMonitorBeanFactory that will construct an instance of javaName
    * passing javaMethodArg to the constructor.
    * 
    * @param javaName the name of the class implementing the performance monitoring bean
    * @param javaMethodArg arguments to the constructor of the bean
    */
   public NdRuleServiceSessionPerformanceMonitorBeanFactory(String javaName, Object[] javaMethodArg) {
      // With no class name the default performance monitor bean is used.
      super((javaName != null ? javaName : "com.quarilix.server.management.NdDefaultRuleServiceSessionPerformanceMonitorBean"), javaMethodArg);

      // The publisher is chosen by .NET support at construction and does not depend on javaName. A
      // later change of .NET support does not replace it.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.NdWMIRuleServiceSessionPerformanceMonitorBeanPublisher", true));
      } else {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.NdJMXRuleServiceSessionPerformanceMonitorBeanPublisher", true));
      }       
   }

   /**
    * Creates new rule service session performance monitoring management beans as specified by the factory configuration.
    * 
    * @param server the server that this bean controls and monitors
    * @param service the service that this bean controls and monitors
    * @param mgmtContextBean the management context bean to use to identify the hierarchal position of this bean
    * 
    * @return the new rule service session performance monitoring management beans
    */
   public NdRuleServiceSessionPerformanceMonitorBean[] newNdRuleServiceSessionPerformanceMonitorBean(NdServer server, NdService service, NdServiceMgmtBean mgmtContextBean) {
      NdRuleServiceSessionPerformanceMonitorBean[] newBean; 

      // One bean is made per client context ID, in array order. With no IDs set, a single bean
      // gets a null ID. An empty array gives an empty result.
      if (clientContextIds != null) {
         newBean = new NdRuleServiceSessionPerformanceMonitorBean[clientContextIds.length];

         for (int i = 0; i < newBean.length; i++) {
            newBean[i] = newNdRuleServiceSessionPerformanceMonitorBean(server, service, mgmtContextBean, clientContextIds[i]);
         }
      } else {
         newBean = new NdRuleServiceSessionPerformanceMonitorBean[1];
         newBean[0] = newNdRuleServiceSessionPerformanceMonitorBean(server, service, mgmtContextBean, null); 
      }

      return newBean;
   }

   /**
    * Creates a new rule service session performance monitoring management bean as specified by the factory configuration.
    * 
    * @param server the server that this bean controls and monitors
    * @param service the service that this bean controls and monitors
    * @param mgmtContextBean the management context bean to use to identify the hierarchal position of this bean
    * @param clientContextId the client context ID for the monitored rule service session
    * 
    * @return the new rule service session performance monitoring management bean
    */
   public NdRuleServiceSessionPerformanceMonitorBean newNdRuleServiceSessionPerformanceMonitorBean(NdServer server, NdService service, NdServiceMgmtBean mgmtContextBean, String clientContextId) {
      // The configured arguments are restored in the finally block, so each bean is built from the
      // same base arguments even if creation throws.
      Object[] originalMethodArg = getJavaMethodArg();

      // The implementation's constructor receives, ahead of any configured arguments: server,
      // service, publisher factory, full name of the context bean, and client context ID.
      // mgmtContextBean must be non-null and an NdMgmtBean, or this line throws.
      addJavaMethodArg(new Object[] {server, service, getMgmtBeanPublisherFactory(), ((NdMgmtBean) mgmtContextBean).getFullName(), clientContextId});
      try {
         return (NdRuleServiceSessionPerformanceMonitorBean) newInstance();
      } finally {
         setJavaMethodArg(originalMethodArg); 
      }
   }

   /**
    * Sets the identifiers for the client contexts.
    * 
    * @param clientContextIds the array of client context IDs
    */
   public void setClientContextId(String[] clientContextIds) {
      this.clientContextIds = clientContextIds;
   }

   /**
    * Gets the identifiers for the client contexts.
    * 
    * @return the array of client context IDs
    */
   public String[] getClientContextId() {
      // Returns the stored array itself, so changes made through it affect the factory.
      return clientContextIds;
   }

   /**
    * Sets an identifier for the client context.
    * 
    * @param clientContextId the client context ID
    * @param index the index into the array of client context IDs
    */
   public void setClientContextId(String clientContextId, int index) {
      // Requires an array to have been set first, long enough for index. The array is never grown.
      this.clientContextIds[index] = clientContextId;
   }

   /**
    * Gets an identifier for the client context.
    * 
    * @param index the index into the array of client context IDs
    * @return the client context Id
    */
   public String getClientContextId(int index) {
      return clientContextIds[index];
   }
}
