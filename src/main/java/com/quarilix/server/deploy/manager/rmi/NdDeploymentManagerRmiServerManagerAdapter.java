/*
 * Client-side adapter that reaches a deployment manager server manager over RMI. Its constructors
 * only pass their arguments to the base adapter. It supplies the same single key/value naming
 * argument as the RMI server manager. Its disconnect extends the base disconnect by unexporting
 * the remote resetter of each accessed service, so those objects stop taking RMI calls.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerAdapter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetterAdapter;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetterRemote;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

public class NdDeploymentManagerRmiServerManagerAdapter extends NdDeploymentManagerServerManagerAdapter
{  
   public NdDeploymentManagerRmiServerManagerAdapter(NdDeploymentManagerServerManagerFactory serverManagerFactory,            
                                   String serverName,
                                   String factoryClass,
                                   String urlUnsecure,
                                   String urlSecure)
   {
      super(serverManagerFactory, serverName, factoryClass, urlUnsecure, urlSecure);
   }
   
   public NdDeploymentManagerRmiServerManagerAdapter(NdDeploymentManagerServerManagerFactory serverManagerFactory,
                                   String serverName, 
                                   String factoryClass)
   {
     super(serverManagerFactory, serverName, factoryClass);
   }
   
   
   public NdDeploymentManagerRmiServerManagerAdapter(NdDeploymentManagerServerManagerFactory serverManagerFactory, 
                                   String serverName)
   {
     super(serverManagerFactory, serverName);
   }
   
   public NdDeploymentManagerRmiServerManagerAdapter(NdDeploymentManagerServerManagerFactory serverManagerFactory)
   {
     super(serverManagerFactory);
   }
   
   /**
    * Get the name/value init args.
    * 
    * @return the args
    */
   protected Object[] getAddtionalNamingContextArgs()
   {
      // Builds a new array on each call, so a caller may change the result without affecting later
      // calls.
      return new Object[] {"com.quarilix.proxy.rmi.UseRMIRegistryWhenNdRmiRegistryNotPresent" , "true"};
   }
   
   /**
    * Disconnect, then unexport the remote resetters of all accessed services.
    */
   public void disconnect()
   {
      //UnExportAllServiceResetters
      super.disconnect();
      // The base disconnect has already returned at this point; if it throws, no resetter is
      // unexported. The services are then visited in array order.
      NdDeploymentManagerServiceInfo serviceInfoArray[] = getAccessedServiceInfo();
      for (int i = 0; i < serviceInfoArray.length; i++)
      {
         NdDeploymentManagerServiceInfo serviceInfo = serviceInfoArray[i];
         try
         {
            NdDeploymentManagerServiceResetter serviceResetter = serviceInfo.getServiceResetter();
            // Only resetters held through the adapter type carry a remote resetter. Any other
            // resetter is skipped, including null, because instanceof is false for null.
            if (serviceResetter instanceof NdDeploymentManagerServiceResetterAdapter)
            {
               NdDeploymentManagerServiceResetterAdapter adapter = (NdDeploymentManagerServiceResetterAdapter)serviceResetter;
               // When the adapter has no remote resetter, the returned null fails the check below
               // and the service is passed over.
               NdDeploymentManagerServiceResetterRemote remote = adapter.getRemoteResetter();
               if (remote != null
                     && remote instanceof UnicastRemoteObject)
               {     
                  Class parms[] = new Class[] { Remote.class, boolean.class};
                  // Looked up by reflection per service. If the method is missing, the
                  // NoSuchMethodException is ignored for that service only and the loop goes on to
                  // the next.
                  Method m =  UnicastRemoteObject.class.getMethod("unexportObject", parms);
                  // Called with force set to true, so each resetter is withdrawn even while calls
                  // to it are still in progress.
                  if (m != null && Modifier.isStatic(m.getModifiers()))
                     m.invoke(null, new Object[]{
                           remote, new Boolean(true)});
               }            
            }
         }
         catch (NoSuchMethodException ex)
         {
            //unexportObject does not exist in this jdk, just ignore it
         }
         catch (Exception ex)
         {
            // Any other failure ends the loop at once: services later in the array keep their
            // resetters exported, and the failure surfaces as an unchecked deployment manager
            // exception.
            throw new NdDeploymentManagerRuntimeException(ex);
         }
      }
   }

}//end class
