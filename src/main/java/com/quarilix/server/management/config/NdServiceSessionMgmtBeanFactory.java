package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.management.NdServiceSessionMgmtBean;

/**
 * Factory for creating {@link NdServiceSessionMgmtBean service session management bean objects}.
 *
 */
public class NdServiceSessionMgmtBeanFactory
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
    * Creates an empty NdServiceSessionMgmtBeanFactory.
    */
   public NdServiceSessionMgmtBeanFactory() {
      this(null);
   }     

   /**
    * Creates an NdServiceSessionMgmtBeanFactory initialized to the specified java name.
    * 
    * @param javaName The name of the class implementing the session management bean
    */
   public NdServiceSessionMgmtBeanFactory(String javaName) {
      this(javaName, new Object[0]);
   }     

   /**
    * Creates an NdServiceSessionMgmtBeanFactory initialized to the specified java name and constructor
    * arguments.
    * 
    * @param javaName the name of the class implementing the session management bean
    * @param javaMethodArg arguments to the constructor for the management bean
    */
   public NdServiceSessionMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
      // With no class name the default service session management bean is used.
      super((javaName != null ? javaName : "com.quarilix.server.management.NdDefaultServiceSessionMgmtBean"), javaMethodArg);

      // The publisher follows .NET support and is fixed at construction, independent of javaName.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.NdWMIServiceSessionMgmtBeanPublisher", true));
      } else {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.NdJMXServiceSessionMgmtBeanPublisher", true));
      }
   }

   /**
    * Creates and returns a new array of service session management beans using the specified server and service.
    * 
    * @param server The server to use for the new service session management beans
    * @param service The service to use for the new service session management bean
    * 
    * @return the new array of service session management beans
    */   
   public NdServiceSessionMgmtBean[] newNdServiceSessionManagementBean(NdServer server, NdService service) {
      NdServiceSessionMgmtBean[] newBean;

      // One bean is made per client context ID, in array order. With no IDs set, a single bean
      // gets a null ID. An empty array gives an empty result.
      if (clientContextIds != null) {
         newBean = new NdServiceSessionMgmtBean[clientContextIds.length];

         for (int i = 0; i < newBean.length; i++) {
            newBean[i] = newNdServiceSessionManagementBean(server, service, clientContextIds[i]);
         }
      } else {
         newBean = new NdServiceSessionMgmtBean[1];
         newBean[0] = newNdServiceSessionManagementBean(server, service, (String) null); 
      }

      return newBean;
   }

   /**
    * Creates and returns a new service session management bean using the specified server, service, and client session id.
    * 
    * @param server The server to use for the new service session management bean
    * @param service The service to use for the new service session management bean
    * @param clientContextId The client session id to use for the new service session management bean
    * 
    * @return the new service session management bean
    */
   public NdServiceSessionMgmtBean newNdServiceSessionManagementBean(NdServer server, NdService service, String clientContextId) {
      // The configured arguments are restored in the finally block, so every bean starts from the
      // same base arguments and a failure leaves the factory unchanged.
      Object[] originalMethodArg = getJavaMethodArg();

      // The implementation's constructor receives, ahead of any configured arguments: server,
      // service, publisher factory and client context ID.
      addJavaMethodArg(new Object[] {server, service, getMgmtBeanPublisherFactory(), clientContextId});
      try {
         return (NdServiceSessionMgmtBean) newInstance();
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
      // Returns the stored array itself, not a copy.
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
