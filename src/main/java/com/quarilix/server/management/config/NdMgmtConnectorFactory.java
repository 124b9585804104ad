package com.quarilix.server.management.config;

import com.quarilix.server.config.NdFactory;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.server.management.NdMgmtConnector;

/**
 * Factory class for the NdMgmtConnector class.
 *
 */
public class NdMgmtConnectorFactory
        extends NdFactory
{
   //
   // Fields
   //

   /** Connection name */
   private String connectionName;

   //
   // Methods
   //

   /**
    * Create an NdMgmtConnectorFactory using the default connector implementation.
    */
   public NdMgmtConnectorFactory()
   {
      this(null);
   }

   /**
    * Create an NdMgmtConnectorFactory that will construct an instance of javaName.
    * 
    * @param javaName Class name of the NdMgmtConnector implementation
    */
   public NdMgmtConnectorFactory(String javaName)
   {
      this(javaName, new Object[0]);
   }

   /**
    * Create an NdMgmtConnectorFactory that will construct an instance of javaName passing javaMethodArg
    * to constructor.
    * 
    * @param javaName Class name of the NdMgmtConnector implementation
    * @param javaMethodArg Arguments of the constructor
    */
   public NdMgmtConnectorFactory(String javaName, Object[] javaMethodArg)
   {
      // With no class name the RMI connector implementation is used.
      super(javaName == null ? "com.quarilix.server.management.jmx.NdMgmtRMIConnector" : javaName, javaMethodArg);
   }

   /**
    * Create an NdMgmtConnector, passing publisherServer as the first constructor argument.
    * @param publisherServer the publisher server the connector is created for
    * @return The new NdMgmtConnector
    */
   public NdMgmtConnector newMgmtConnector(NdMgmtBeanPublisherServer publisherServer)
   {
      // The configured arguments are saved and then restored in the finally block. Each call
      // therefore prepends the publisher server to the same base arguments, and a failed creation
      // leaves the factory unchanged. The arguments live on the factory, so calls on one factory
      // must not overlap.
      Object[] originalMethodArg = getJavaMethodArg();
      addJavaMethodArg(new Object[] {publisherServer});
      try
      {
         return (NdMgmtConnector)newInstance();
      }
      finally
      {
         setJavaMethodArg(originalMethodArg);
      }
   }

   /**
    * Insert specified java arguments at the beginning of the java argument array.
    */
   protected void addJavaMethodArg(Object javaArg[])
   {
      // Example: existing arguments {a, b} and javaArg {p} give {p, a, b}. Neither array may be
      // null.
      Object[] originalArg = getJavaMethodArg();
      Object[] newArg = new Object[originalArg.length + javaArg.length];

      System.arraycopy(javaArg, 0, newArg, 0, javaArg.length);
      System.arraycopy(originalArg, 0, newArg, javaArg.length, originalArg.length);
      
      setJavaMethodArg(newArg);
   }

   /**
    * Set the connection name.
    * @param connectionName the connectionName to set
    */
   public void setConnectionName(String connectionName)
   {
      this.connectionName = connectionName;
   }

   /**
    * Get the connection name.
    * @return the connectionName
    */
   public String getConnectionName()
   {
      return connectionName;
   }

}
