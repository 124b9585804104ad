/*
 * Server-side, remotely exported holder describing one service's rules project and how to load it.
 * It is built with at most one of a rules project loader factory or a serialized project loader
 * factory, plus the serial number current at creation; loaders are made on demand from the
 * deployment manager's config. The local methods throw NdDeploymentManagerException, and each
 * getRemote method wraps its local counterpart so failures cross RMI as RemoteException.
 * getRemoteSerializedProjectFileContents produces project bytes, taken from a remote serialized
 * loader or compiled in memory from the rules project.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.NdDeploymentManagerProjectCompiler;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectRemoteLoader;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdGUID;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class NdDeploymentManagerRmiServiceProjectLoaderInfo
  extends UnicastRemoteObject
  implements NdDeploymentManagerServiceProjectLoaderInfo, NdDeploymentManagerRmiServiceProjectLoaderInfoRemote
{
  private NdDeploymentManagerRmiServerManager serverManager;
  private NdDeploymentManager deploymentManager;
  /**
   * Supplies the service name, server config and rules source id used by the lookups and
   * compilation below.
   */
  private NdDeploymentManagerServiceInfo info;
  private NdRulesProjectLoaderFactory rulesFactory;
  private NdSerializedRulesProjectLoaderFactory serializedFactory;
  /**
   * Serial number given at construction; getCurrentLoaderSerialNb reads the live value, so the two
   * can differ later.
   */
  private NdGUID initialSerialNb;
  
  /**
   * Extending UnicastRemoteObject means the object is exported for remote calls as soon as it is
   * constructed, which is why the constructors declare RemoteException.
   */
  NdDeploymentManagerRmiServiceProjectLoaderInfo(NdDeploymentManagerRmiServerManager paramNdDeploymentManagerRmiServerManager, NdDeploymentManager paramNdDeploymentManager, NdDeploymentManagerServiceInfo paramNdDeploymentManagerServiceInfo, NdRulesProjectLoaderFactory paramNdRulesProjectLoaderFactory, NdGUID paramNdGUID)
    throws RemoteException
  {
    this.serverManager = paramNdDeploymentManagerRmiServerManager;
    this.deploymentManager = paramNdDeploymentManager;
    this.info = paramNdDeploymentManagerServiceInfo;
    this.rulesFactory = paramNdRulesProjectLoaderFactory;
    this.serializedFactory = null;
    this.initialSerialNb = paramNdGUID;
  }
  
  /**
   * Serialized variant: rulesFactory stays null, so getProjectLoader returns null and
   * mapAllPropertiesMode returns -1.
   */
  NdDeploymentManagerRmiServiceProjectLoaderInfo(NdDeploymentManagerRmiServerManager paramNdDeploymentManagerRmiServerManager, NdDeploymentManager paramNdDeploymentManager, NdDeploymentManagerServiceInfo paramNdDeploymentManagerServiceInfo, NdSerializedRulesProjectLoaderFactory paramNdSerializedRulesProjectLoaderFactory, NdGUID paramNdGUID)
    throws RemoteException
  {
    this.serverManager = paramNdDeploymentManagerRmiServerManager;
    this.deploymentManager = paramNdDeploymentManager;
    this.info = paramNdDeploymentManagerServiceInfo;
    this.rulesFactory = null;
    this.serializedFactory = paramNdSerializedRulesProjectLoaderFactory;
    this.initialSerialNb = paramNdGUID;
  }
  
  public String getServiceName()
    throws NdDeploymentManagerException
  {
    return this.info.getServiceName();
  }
  
  public NdRulesProjectLoader getProjectLoader()
    throws NdDeploymentManagerException
  {
    // Null when no rules factory was given; any exception from the factory is wrapped in
    // NdDeploymentManagerException with the original as cause.
    NdRulesProjectLoader localNdRulesProjectLoader = null;
    if (this.rulesFactory != null) {
      try
      {
        // A new loader is created on every call rather than cached.
        localNdRulesProjectLoader = this.rulesFactory.newRulesProjectLoader(this.deploymentManager.getConfig());
      }
      catch (Exception localException)
      {
        throw new NdDeploymentManagerException(NdStrings.SiPpOoE("FailedToGetProjectLoader"), localException);
      }
    }
    return localNdRulesProjectLoader;
  }
  
  // -1 without a rules factory, otherwise 1 if all properties are mapped and 0 if not.
  private int mapAllPropertiesMode()
  {
    int i = -1;
    if (this.rulesFactory != null) {
      if (this.rulesFactory.isMapAllPropertiesEnabled()) {
        i = 1;
      } else {
        i = 0;
      }
    }
    return i;
  }
  
  public NdSerializedRulesProjectLoader getSerializedProjectLoader()
    throws NdDeploymentManagerException
  {
    // Mirrors getProjectLoader: null without a serialized factory, otherwise a new loader built
    // from the deployment manager's config.
    NdSerializedRulesProjectLoader localNdSerializedRulesProjectLoader = null;
    if (this.serializedFactory != null) {
      try
      {
        localNdSerializedRulesProjectLoader = this.serializedFactory.newSerializedRulesProjectLoader(this.deploymentManager.getConfig());
      }
      catch (Exception localException)
      {
        throw new NdDeploymentManagerException(NdStrings.SiPpOoE("FailedToGetProjectLoader"), localException);
      }
    }
    return localNdSerializedRulesProjectLoader;
  }
  
  public NdGUID getInitialLoaderSerialNb()
    throws NdDeploymentManagerException
  {
    return this.initialSerialNb;
  }
  
  public NdGUID getCurrentLoaderSerialNb()
    throws NdDeploymentManagerException
  {
    // Looks up the serial number currently recorded for this service's rules source id in the rule
    // source serial map reached through serverManager; nothing is cached, so each call sees the
    // latest entry.
    return (NdGUID)this.serverManager.SiPqzgL().getRuleSourceSerialNbs().get(this.info.getRulesSourceId());
  }
  
  public String getRemoteServiceName()
    throws RemoteException
  {
    Object localObject = null;
    try
    {
      // Any failure, checked or runtime, is wrapped in RemoteException so it can be reported
      // through the remote interface.
      return getServiceName();
    }
    catch (Exception localException)
    {
      throw new RemoteException(NdStrings.SiPpOoE("ErrorGettingServiceName"), localException);
    }
  }
  
  public NdRulesProjectLoader getRemoteProjectLoader()
    throws RemoteException
  {
    Object localObject = null;
    try
    {
      return getProjectLoader();
    }
    catch (Exception localException)
    {
      throw new RemoteException(NdStrings.SiPpOoE("ErrorGettingServiceName"), localException);
    }
  }
  
  public NdSerializedRulesProjectLoader getRemoteSerializedProjectLoader()
    throws RemoteException
  {
    try
    {
      return getSerializedProjectLoader();
    }
    catch (Exception localException)
    {
      throw new RemoteException(NdStrings.SiPpOoE("ErrorGettingServiceName"), localException);
    }
  }
  
  public byte[] getRemoteSerializedProjectFileContents()
    throws RemoteException
  {
    Object localObject = null;
    try
    {
      NdSerializedRulesProjectLoader localNdSerializedRulesProjectLoader = getSerializedProjectLoader();
      byte[] arrayOfByte;
      // A serialized factory takes precedence; the compile branch runs only when
      // getSerializedProjectLoader returned null.
      if (localNdSerializedRulesProjectLoader != null)
      {
        // Only a remote-capable serialized loader can hand back raw file contents, so any other
        // kind is rejected.
        if (!(localNdSerializedRulesProjectLoader instanceof NdSerializedRulesProjectRemoteLoader)) {
          throw new NdDeploymentManagerException(NdStrings.SiPpOoE("NonRemoteSerializedProjectLoader"));
        }
        NdSerializedRulesProjectRemoteLoader localNdSerializedRulesProjectRemoteLoader = (NdSerializedRulesProjectRemoteLoader)localNdSerializedRulesProjectLoader;
        arrayOfByte = localNdSerializedRulesProjectRemoteLoader.getSerializedProjectFileContents();
      }
      else
      {
        // No serialized loader: compile the rules project into memory instead.
        NdRulesProjectLoader localNdRulesProjectLoader = getProjectLoader();
        NdProjectResource localNdProjectResource = localNdRulesProjectLoader.getRulesProject(null);
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        // Reaching this line implies rulesFactory is non-null, since getProjectLoader returned a
        // loader, so the mode passed is 1 or 0, never -1. Output goes to an in-memory buffer whose
        // bytes become the result.
        new NdDeploymentManagerProjectCompiler().compileDeploymentManagerProject(localNdProjectResource, mapAllPropertiesMode(), localNdRulesProjectLoader.getId(), this.info.getServerConfig(), this.info.getServiceName(), localByteArrayOutputStream);
        arrayOfByte = localByteArrayOutputStream.toByteArray();
      }
      return arrayOfByte;
    }
    catch (NdCompilationException localNdCompilationException)
    {
      // Stack traces are printed only in debug mode; the exception is rethrown as RemoteException
      // either way.
      if (NdSystemProperties.isDebugModeEnabled()) {
        NdWrappedExceptionSupport.printStackTrace(localNdCompilationException);
      }
      // The message names the rules factory id and the full compilation message, and the original
      // exception is kept as cause.
      throw new RemoteException(NdStrings.SiPpOrH("FailureCompilingAgent", this.rulesFactory.getId(), localNdCompilationException.fullMessage()), localNdCompilationException);
    }
    catch (Exception localException)
    {
      if (NdSystemProperties.isDebugModeEnabled()) {
        NdWrappedExceptionSupport.printStackTrace(localException);
      }
      throw new RemoteException(NdStrings.SiPpOoE("ErrorGettingProjectFileContents"), localException);
    }
  }
  
  public NdGUID getInitialRemoteLoaderSerialNb()
    throws RemoteException
  {
    try
    {
      return getInitialLoaderSerialNb();
    }
    catch (Exception localException)
    {
      throw new RemoteException(NdStrings.SiPpOoE("ErrorAccessingSerialNb"), localException);
    }
  }
  
  public NdGUID getCurrentRemoteLoaderSerialNb()
    throws RemoteException
  {
    try
    {
      return getCurrentLoaderSerialNb();
    }
    catch (Exception localException)
    {
      throw new RemoteException(NdStrings.SiPpOoE("ErrorAccessingSerialNb"), localException);
    }
  }
}
