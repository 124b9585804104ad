/*
 * Exposes four deployment manager operations over RMI. Each call is forwarded unchanged to the
 * local object given to the constructor, which is reached through getLocalObject.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectBase;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRemote;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;

import java.rmi.RemoteException;

/**
 * This class is meant to be a clean RMI version of the 
 * gateway methods available on the NdDeploymentManager interface.
 */
public class NdRmiDeploymentManagerRemoteImpl extends NdRmiRemoteObjectBase implements NdRmiDeploymentManagerRemote
{
   public NdRmiDeploymentManagerRemoteImpl(NdDeploymentManagerRemote depManRemote) throws RemoteException
   {
      super(depManRemote);
   }
   
   protected NdDeploymentManagerRemote getDeploymentManagerRemote()
   {
      // Casts back to the constructor's argument type. The result and any exception of each
      // forwarded call go straight back to the RMI caller.
      return (NdDeploymentManagerRemote)getLocalObject();
   }

   public void postUpdatedRuleSourceDeploymentEvent(String sourceId)
         throws RemoteException
   {
      getDeploymentManagerRemote().postUpdatedRuleSourceDeploymentEvent(sourceId);
   }
   
   /**
    * Overload that takes a whole project status instead of only a source id. Each overload goes to
    * the matching overload on the local object.
    */
   public void postUpdatedRuleSourceDeploymentEvent(NdRulesProjectStatus projectStatus)
         throws RemoteException
   {
      getDeploymentManagerRemote().postUpdatedRuleSourceDeploymentEvent(projectStatus);
   }
   
   
   public String[] getRuleSourceIds()
         throws RemoteException
   {
      // The array of ids is returned exactly as the local object produced it.
      return getDeploymentManagerRemote().getRuleSourceIds();
   }

   public void shutdown() throws RemoteException
   {
      getDeploymentManagerRemote().shutdown();
   }
}
