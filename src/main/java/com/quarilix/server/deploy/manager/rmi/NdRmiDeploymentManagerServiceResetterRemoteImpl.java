/*
 * Final RMI wrapper whose single remote call resets a service instance by name. It forwards to the
 * local resetter given to the constructor, which is reached through getLocalObject.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectBase;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetterRemote;

import java.rmi.RemoteException;

public final class NdRmiDeploymentManagerServiceResetterRemoteImpl extends NdRmiRemoteObjectBase implements NdRmiDeploymentManagerServiceResetterRemote
{

   public NdRmiDeploymentManagerServiceResetterRemoteImpl(NdDeploymentManagerServiceResetterRemote remoteObject) throws RemoteException
   {
      super(remoteObject);
   }

   private NdDeploymentManagerServiceResetterRemote getServiceResetterRemoteObject()
   {
      return (NdDeploymentManagerServiceResetterRemote)getLocalObject();
   }
   
   public void resetRemoteService(String serviceInstanceName) throws RemoteException
   {
      // The instance name is passed on as it is, and any RemoteException from the local resetter
      // reaches the RMI caller.
      getServiceResetterRemoteObject().resetRemoteService(serviceInstanceName);
   }

}
