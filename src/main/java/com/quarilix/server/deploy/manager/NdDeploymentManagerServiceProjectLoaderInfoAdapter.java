/*
 * Client-side view of an exported loader info: each getter sends a small action object through the
 * .NET library's exception converter, which runs it against the remote proxy. Any failure becomes
 * an NdDeploymentManagerException with a message specific to that getter. The serialized project
 * loader is built locally from bytes fetched remotely. The converter is looked up on first use and
 * then reused.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.DotNETExceptionConverter;
import com.quarilix.objects.dotnet.DotNETRemoteAction;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.rules.NdDeploymentManagerRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Implementation of NdDeploymentManagerServiceProjectLoaderInfo.
 */
public class NdDeploymentManagerServiceProjectLoaderInfoAdapter implements
    NdDeploymentManagerServiceProjectLoaderInfo, Serializable {
  private NdDeploymentManagerServiceProjectLoaderInfoRemote remoteInfo;
  /**
   * Filled on first use by getExceptionConverter rather than in the constructor.
   */
  private DotNETExceptionConverter exceptionConverter;

  public NdDeploymentManagerServiceProjectLoaderInfoAdapter(
      NdDeploymentManagerServiceProjectLoaderInfoRemote remoteInfo) {
    this.remoteInfo = remoteInfo;
  }

  private DotNETExceptionConverter getExceptionConverter() {
    if (exceptionConverter == null) {
      exceptionConverter = NdDotNETLib.getExceptionConverter();
    }
    return exceptionConverter;
  }

  /**
   * Checked remote failures and all other exceptions are wrapped alike, with the given message and
   * the original as cause.
   */
  private Object invokeRemote(DotNETRemoteAction remoteAction, Object hostRemote,
      String exceptionMessage) throws NdDeploymentManagerException {
    try {
      return getExceptionConverter().invoke(remoteAction, hostRemote);
    } catch (RemoteException remoteException) {
      throw new NdDeploymentManagerException(exceptionMessage, remoteException);
    } catch (Exception exception) {
      throw new NdDeploymentManagerException(exceptionMessage, exception);
    }
  }

  @Override
  public String getServiceName() throws NdDeploymentManagerException {
    return (String) invokeRemote(new GetServiceNameAction(), remoteInfo, NdStrings
        .getString("ErrorGettingServiceName"));
  }

  @Override
  public NdRulesProjectLoader getProjectLoader() throws NdDeploymentManagerException {
    throw new NdDeploymentManagerException(NdStrings.getString("NotImplemented"));
  }

  @Override
  public NdSerializedRulesProjectLoader getSerializedProjectLoader()
      throws NdDeploymentManagerException {
    // The whole project is fetched as one byte array on each call, and a new loader is built from
    // it each time.
    byte[] serializedProjectFileContents = (byte[]) invokeRemote(
        new GetSerializedProjectFileContentsAction(), remoteInfo, NdStrings
            .getString("ErrorGettingSerializedProjectLoader"));
    return new NdDeploymentManagerRulesProjectLoader(serializedProjectFileContents);
  }

  @Override
  public NdRulesProjectStatus getRulesProjectStatus() throws NdDeploymentManagerException {
    return (NdRulesProjectStatus) invokeRemote(new GetRulesProjectStatusAction(),
        remoteInfo, NdStrings.getString("ErrorAccessRulesProjectStatus"));
  }

  /**
   * Returns the proxy passed to the constructor, unchanged.
   */
  public NdDeploymentManagerServiceProjectLoaderInfoRemote getProjectLoaderInfoRemote() {
    return this.remoteInfo;
  }

  /**
   * Each action casts the proxy to the remote interface and wraps RemoteException; invokeRemote
   * then wraps it again with its own message.
   */
  class GetServiceNameAction implements DotNETRemoteAction {
    public Object execute(Object remoteObject) throws Exception {
      try {
        return ((NdDeploymentManagerServiceProjectLoaderInfoRemote) remoteObject)
            .getRemoteServiceName();
      } catch (RemoteException remoteException) {
        throw new NdDeploymentManagerException(remoteException);
      }
    }
  }

  class GetSerializedProjectFileContentsAction implements DotNETRemoteAction {
    public Object execute(Object remoteObject) throws Exception {
      try {
        return ((NdDeploymentManagerServiceProjectLoaderInfoRemote) remoteObject)
            .getRemoteSerializedProjectFileContents();
      } catch (RemoteException remoteException) {
        throw new NdDeploymentManagerException(remoteException);
      }
    }
  }

  class GetRulesProjectStatusAction implements DotNETRemoteAction {
    public Object execute(Object remoteObject) throws Exception {
      try {
        return ((NdDeploymentManagerServiceProjectLoaderInfoRemote) remoteObject)
            .getRemoteRulesProjectStatus();
      } catch (RemoteException remoteException) {
        throw new NdDeploymentManagerException(remoteException);
      }
    }
  }
}
