/*
 * Each method gets the local server manager through getLocalObject and passes its arguments on
 * unchanged, returning the local result as it is. No checks, caching or exception translation
 * happen here, so a RemoteException thrown by the local object reaches the RMI caller directly.
 * Because the class is final, a subclass cannot add or override calls.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectBase;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

import java.rmi.RemoteException;

/**
 * RMI wrapper that forwards the server manager calls to the local
 * NdDeploymentManagerServerManagerRemote object.
 */
public final class NdRmiDeploymentManagerServerManagerRemoteImpl extends NdRmiRemoteObjectBase implements NdRmiDeploymentManagerServerManagerRemote
{

   public NdRmiDeploymentManagerServerManagerRemoteImpl(NdDeploymentManagerServerManagerRemote remoteObject) throws RemoteException
   {
      super(remoteObject);
   }

   private NdDeploymentManagerServerManagerRemote getServerManagerRemoteObject()
   {
      // The cast cannot fail for objects supplied through this class's constructor, since it
      // accepts only the server manager remote type.
      return (NdDeploymentManagerServerManagerRemote)getLocalObject();
   }
   
   /* (non-Javadoc)
    * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote#addRemoteServer(java.lang.String)
    */
   public void addRemoteServer(String instanceName) throws RemoteException
   {
      getServerManagerRemoteObject().addRemoteServer(instanceName);
   }
   
   /**
    * Both the service id and the service info object are passed on. The loader info returned is
    * whatever the local object produces, null included.
    */
   public NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(String serviceId, NdDeploymentManagerServiceInfo serviceInfo) throws RemoteException
   {
      return getServerManagerRemoteObject().obtainRemoteServiceProjectLoaderInfo(serviceId, serviceInfo);
   }
   
   /* (non-Javadoc)
    * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote#removeRemoteServer(java.lang.String)
    */
   public void removeRemoteServer(String instanceName) throws RemoteException
   {
      // The instance name is not checked here. Any effect on the set of known servers comes from
      // the local object.
      getServerManagerRemoteObject().removeRemoteServer(instanceName);
   }
   
   /* (non-Javadoc)
    * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote#getRemoteServerManagerName()
    */
   public String getRemoteServerManagerName() throws RemoteException
   {
      return getServerManagerRemoteObject().getRemoteServerManagerName();
   }
}
