/*
 * Server manager for the deployment manager that works over Java RMI, built on the generic server
 * manager. It can create an RMI registry on a port and supplies a fixed name/value pair for naming
 * context lookups. On unexport it also withdraws the RMI remote object it holds from the RMI
 * runtime. The constructors only pass their arguments to the base class.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote;
import com.quarilix.server.deploy.manager.NdGenericDeploymentManagerServerManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class NdDeploymentManagerRmiServerManager extends NdGenericDeploymentManagerServerManager
{
   /**
    * Creates a new registry in this JVM on the given port and lists its bindings; the list result
    * is not used. A RemoteException from createRegistry, for example when the port cannot be
    * bound, propagates to the caller.
    */
   protected void recoverConnection(int cp) throws RemoteException 
   {
      // -1 means the default RMI registry port
      if (cp == -1)
         cp = Registry.REGISTRY_PORT;
      // For example, cp = -1 becomes the standard port 1099 before the registry is created.
      LocateRegistry.createRegistry(cp).list();
   }
   
   public NdDeploymentManagerRmiServerManager(NdDeploymentManagerServerManagerFactory serverManagerFactory,
                               NdDeploymentManager deploymentManager,
                               String serverName,
                               String host, 
                               String urlUnsecure, 
                               String urlSecure) throws RemoteException
   {
      super(serverManagerFactory, deploymentManager, serverName, host, urlUnsecure, urlSecure);
   }
   
   public NdDeploymentManagerRmiServerManager(NdDeploymentManagerServerManagerFactory serverManagerFactory,
                               NdDeploymentManager deploymentManager,
                               String serverName, 
                               String host) throws RemoteException
   {
     super(serverManagerFactory, deploymentManager, serverName, host);
   }
   
   public NdDeploymentManagerRmiServerManager(NdDeploymentManagerServerManagerFactory serverManagerFactory,
                               NdDeploymentManager deploymentManager,
                               String serverName) throws RemoteException
   {
     super(serverManagerFactory, deploymentManager, serverName);
   }
   
   public NdDeploymentManagerRmiServerManager(NdDeploymentManagerServerManagerFactory serverManagerFactory,
                               NdDeploymentManager deploymentManager) throws RemoteException
   {
     super(serverManagerFactory, deploymentManager);
   }

   /**
    * Create the default init args for InitialContext lookups
    * 
    * @return the arguments
    */
   public static Object[] getDefaultNamingContextArgs()
   {
      // Returns the shared static array itself. A caller that writes into it changes the arguments
      // every later caller sees, including getAddtionalNamingContextArgs.
      return additionalNamingContextArgs;
   }

   /**
    * Get the name value args.
    * 
    * @return the args
    */
   protected Object[] getAddtionalNamingContextArgs()
   {
      // Overrides the base hook with the same two-element array: a property key followed by its
      // value "true".
      return additionalNamingContextArgs;
   }
   
   /**
    * Unexport the remote object
    */
   public void unexport() throws NdDeploymentManagerRuntimeException
   {
      // The base class unexport runs first. If it throws, the remote object below is not
      // unexported and the reference stays set.
      super.unexport();
      try
      {
         NdDeploymentManagerServerManagerRemote remote = getServerManagerRemote();
         if (remote != null
               && remote instanceof UnicastRemoteObject)
         {     
            // unexportObject is looked up by reflection, so a runtime without it raises
            // NoSuchMethodException, which the first catch below ignores.
            Class parms[] = new Class[] { Remote.class, boolean.class};
            Method m =  UnicastRemoteObject.class.getMethod("unexportObject", parms);
            // Invoked with force set to true, so the object is withdrawn even while calls to it
            // are still in progress.
            if (m != null && Modifier.isStatic(m.getModifiers()))
               m.invoke(null, new Object[]{
                     remote, new Boolean(true)});
         }                           
         // The reference is also cleared when the remote object is null or not a
         // UnicastRemoteObject. It stays set only when the lookup or the reflective call throws.
         setServerManagerRemote(null);
      }
      catch (NoSuchMethodException ex)
      {
         //unexportObject does not exist in this jdk, just ignore it
      }
      catch (Exception ex)
      {
         // Any other failure surfaces as an unchecked deployment manager exception. This includes
         // an exception thrown by unexportObject itself, which arrives wrapped in
         // InvocationTargetException.
         throw new NdDeploymentManagerRuntimeException(ex);
      }
   }
   
   /**
    * One key/value pair in a flat array: the key at index 0 and its value at index 1.
    */
   private static final Object[] additionalNamingContextArgs = new Object[] {"com.quarilix.proxy.rmi.UseRMIRegistryWhenNdRmiRegistryNotPresent" , "true"};


}
