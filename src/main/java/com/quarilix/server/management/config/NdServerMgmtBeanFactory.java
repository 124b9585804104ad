package com.quarilix.server.management.config;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.management.NdServerMgmtBean;

/**
 * Factory for creating {@link NdServerMgmtBean server management bean objects}.
 *
 */
public class NdServerMgmtBeanFactory 
      extends NdMgmtBeanFactory
{
   //
   // Methods
   //

   /**
    * Creates an empty NdServerMgmtBeanFactory.
    */
   public NdServerMgmtBeanFactory() {
      this(null);
   }     

   /**
    * Creates an NdServerMgmtBeanFactory that will construct an instance of javaName.
    * 
    * @param javaName the name of the class implementing the management bean
    */
   public NdServerMgmtBeanFactory(String javaName) {
      this(javaName, new Object[0]);
   }     

   /**
    * Creates an NdServerMgmtBeanFactory that will construct an instance of javaName
    * passing javaMethodArg to the constructor.
    * 
    * @param javaName the name of the class implementing the management bean
    * @param javaMethodArg arguments to the constructor of the bean
    */
   public NdServerMgmtBeanFactory(String javaName, Object[] javaMethodArg) {
      // With no class name the default server management bean is used.
      super((javaName != null ? javaName : "com.quarilix.server.management.NdDefaultServerMgmtBean"), javaMethodArg);

      // The publisher is chosen by .NET support at construction, whatever javaName is.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.wmi.NdWMIServerMgmtBeanPublisher", true));
      } else {
         setMgmtBeanPublisherFactory(new NdMgmtBeanPublisherFactory("com.quarilix.server.management.jmx.NdJMXServerMgmtBeanPublisher", true));
      }

      // Only a null class name is marked as default. setJavaName clears the mark.
      if (javaName == null) {
         setJavaNameDefault(true);
      }
   }    

   /** {@inheritDoc} */
   @Override
   public void setJavaName(String javaName) {
      // Cleared before delegating, so any name set through this method counts as explicit.
      setJavaNameDefault(false);

      super.setJavaName(javaName);
   }   

   /**
    * Creates a new server management bean as specified by the factory configuration.
    * 
    * @param server the server that this bean controls and monitors
    * 
    * @return the new server management bean
    */
   public NdServerMgmtBean newNdServerMgmtBean(NdServer server) {
      // The constructor receives the server and then the publisher factory, ahead of any
      // configured arguments. The originals are restored in the finally block, even if creation
      // throws.
      Object[] originalMethodArg = getJavaMethodArg();

      addJavaMethodArg(new Object[] {server, getMgmtBeanPublisherFactory()});

      try {
         return (NdServerMgmtBean) newInstance();
      } finally {
         setJavaMethodArg(originalMethodArg); 
      }
   }
}
