/*
 * Final RMI wrapper that serves a service project loader's name, serialized project file bytes and
 * rules project status. It forwards each call to the local object given to the constructor.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectBase;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote;
import com.quarilix.server.deploy.manager.NdRulesProjectStatus;

import java.rmi.RemoteException;

public final class NdRmiDeploymentManagerServiceProjectLoaderInfoRemoteImpl extends NdRmiRemoteObjectBase implements NdRmiDeploymentManagerServiceProjectLoaderInfoRemote
{
   public NdRmiDeploymentManagerServiceProjectLoaderInfoRemoteImpl(NdDeploymentManagerServiceProjectLoaderInfoRemote remoteObject) throws RemoteException
   {
      super(remoteObject);
   }

   private NdDeploymentManagerServiceProjectLoaderInfoRemote getProjectLoaderInfoRemoteObject()
   {
      // Each call looks the local object up again through getLocalObject and casts it to the
      // constructor's argument type.
      return (NdDeploymentManagerServiceProjectLoaderInfoRemote)getLocalObject();
   }
   
   /* (non-Javadoc)
    * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote#getRemoteServiceName()
    */
   public String getRemoteServiceName() throws RemoteException
   {
      return getProjectLoaderInfoRemoteObject().getRemoteServiceName();
   }
   
   /* (non-Javadoc)
    * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote#getRemoteSerializedProjectFileContents()
    */
   public byte[] getRemoteSerializedProjectFileContents() throws RemoteException
   {
      // The bytes are passed on without being read or checked here.
      return getProjectLoaderInfoRemoteObject().getRemoteSerializedProjectFileContents();
   }
   
   public NdRulesProjectStatus getRemoteRulesProjectStatus()   throws RemoteException
   {
      // The status object is returned as the local object gives it, null included.
      return getProjectLoaderInfoRemoteObject().getRemoteRulesProjectStatus();
   }
}
