/*
 * Client-side, serializable view of a service project loader info that forwards each call to an
 * NdDeploymentManagerRmiServiceProjectLoaderInfoRemote and turns RemoteException back into
 * NdDeploymentManagerException. Instead of receiving a loader object, it fetches the project file
 * bytes and builds a local NdDeploymentManagerRulesProjectLoader from them.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.rules.NdDeploymentManagerRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.util.NdGUID;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NdDeploymentManagerRmiServiceProjectLoaderInfoAdapter
  implements NdDeploymentManagerServiceProjectLoaderInfo, Serializable
{
  /**
   * All calls go through this reference; it is set once in the constructor.
   */
  private NdDeploymentManagerRmiServiceProjectLoaderInfoRemote remote;
  
  public NdDeploymentManagerRmiServiceProjectLoaderInfoAdapter(NdDeploymentManagerRmiServiceProjectLoaderInfoRemote paramNdDeploymentManagerRmiServiceProjectLoaderInfoRemote)
  {
    this.remote = paramNdDeploymentManagerRmiServiceProjectLoaderInfoRemote;
  }
  
  public String getServiceName()
    throws NdDeploymentManagerException
  {
    Object localObject = null;
    try
    {
      return this.remote.getRemoteServiceName();
    }
    catch (RemoteException localRemoteException)
    {
      throw new NdDeploymentManagerException(NdStrings.SiPpOoE("ErrorGettingServiceName"), localRemoteException);
    }
  }
  
  public NdRulesProjectLoader getProjectLoader()
    throws NdDeploymentManagerException
  {
    // Always fails: only the serialized path is available through this adapter.
    throw new NdDeploymentManagerException(NdStrings.SiPpOoE("NotImplemented"));
  }
  
  public NdSerializedRulesProjectLoader getSerializedProjectLoader()
    throws NdDeploymentManagerException
  {
    Object localObject = null;
    try
    {
      // Each call fetches the full byte array again, which on the server may run a fresh
      // compilation, and wraps it in a new loader.
      byte[] arrayOfByte = this.remote.getRemoteSerializedProjectFileContents();
      return new NdDeploymentManagerRulesProjectLoader(arrayOfByte);
    }
    catch (RemoteException localRemoteException)
    {
      throw new NdDeploymentManagerException(NdStrings.SiPpOoE("ErrorGettingServiceName"), localRemoteException);
    }
  }
  
  public NdGUID getInitialLoaderSerialNb()
    throws NdDeploymentManagerException
  {
    try
    {
      // Serial numbers come straight from the remote object, so comparing the initial and current
      // values takes two separate remote calls.
      return this.remote.getInitialRemoteLoaderSerialNb();
    }
    catch (RemoteException localRemoteException)
    {
      throw new NdDeploymentManagerException(NdStrings.SiPpOoE("ErrorAccessSerialNb"), localRemoteException);
    }
  }
  
  public NdGUID getCurrentLoaderSerialNb()
    throws NdDeploymentManagerException
  {
    try
    {
      return this.remote.getCurrentRemoteLoaderSerialNb();
    }
    catch (RemoteException localRemoteException)
    {
      throw new NdDeploymentManagerException(NdStrings.SiPpOoE("ErrorAccessSerialNb"), localRemoteException);
    }
  }
}
