package com.quarilix.server.deploy.manager;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManagerSupport;
import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectRemoteLoader;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.rmi.RemoteException;

/**
 * Default implementation of the NdDeploymentManagerServiceProjectLoaderInfo
 * interface.
 * 
 */
public class NdDeploymentManagerServiceProjectLoaderInfoImpl implements NdDeploymentManagerServiceProjectLoaderInfo, 
NdDeploymentManagerServiceProjectLoaderInfoRemote,NdMonitoredDeploymentManagerServiceProjectLoaderInfo {

  /**
   * Deployment manager server manager for the Deployment Manager organized
   * with project loader info.
   */
  private NdDeploymentManagerServerManagerRemote serverManager;

  /**
   * Deployment manager for the Deployment Manager organized with project
   * loader info.
   */
  private NdDeploymentManager deploymentManager;

  /**
   * Deployment Manager service info for the Deployment Manager organized with
   * project loader info.
   */
  private NdDeploymentManagerServiceInfo serviceInfo;
 
  /** 
   * project loader factory
   */
  private NdRulesProjectLoaderFactory projectLoaderFactory;
 
  /**
   * Serialized project loader factory
   */
  private NdSerializedRulesProjectLoaderFactory serializedLoaderFactory;
  
  /**
   * Project loader listener to be notified of project loader events.
   */
  private NdRulesProjectLoaderListener projectLoaderListener;

  /**
   * Exception listener to be notified of exceptions generated from remote
   * calls.
   */
  private NdExceptionListener exceptionListener;
  

  /**
   * Constructor
   * 
   * @param serverManager
   *          Deployment manager server manager for the Deployment Manager
   *          organized with project loader info.
   * @param deploymentManager
   *          Deployment manager for the Deployment Manager organized with
   *          project loader info.
   * @param serviceInfo
   *          Deployment Manager service info for the Deployment Manager
   *          organized with project loader info.
   * @param projectLoaderFactory
   *          the project loader factory used to create this proj. loader info
   */
  NdDeploymentManagerServiceProjectLoaderInfoImpl(NdDeploymentManagerServerManagerRemote serverManager,
      NdDeploymentManager deploymentManager, NdDeploymentManagerServiceInfo serviceInfo,
      NdRulesProjectLoaderFactory projectLoaderFactory) {
    // This constructor selects the compile path: the serialized loader factory stays null, so
    // getSerializedProjectLoader returns null and getRemoteSerializedProjectFileContents compiles
    // through the project loader.
    this.serverManager = serverManager;
    this.deploymentManager = deploymentManager;
    this.serviceInfo = serviceInfo;
    this.projectLoaderFactory = projectLoaderFactory;
    this.serializedLoaderFactory = null;
  }
  
  /**
   * This constructor selects the serialized path: with no project loader factory, getProjectLoader
   * returns null and mapAllPropertiesMode returns -1.
   */
  NdDeploymentManagerServiceProjectLoaderInfoImpl(NdDeploymentManagerServerManagerRemote serverManager,
      NdDeploymentManager deploymentManager, NdDeploymentManagerServiceInfo serviceInfo,
      NdSerializedRulesProjectLoaderFactory serializedLoaderFactory) {
    this.serverManager = serverManager;
    this.deploymentManager = deploymentManager;
    this.serviceInfo = serviceInfo;
    this.projectLoaderFactory = null;
    this.serializedLoaderFactory = serializedLoaderFactory;
  }

  /**
   * Get the "map all properties" mode passed to the project compiler.
   * 
   * @return -1 if no project loader factory is used, 1 if the project loader
   *         factory has "map all properties" enabled, 0 otherwise.
   */
  private int mapAllPropertiesMode() {
    // -1 is left in place only when no project loader factory was given, which is the case for
    // instances built with a serialized loader factory.
    int mode = -1;

    // Use existence of the project loader factory to decide the mode.
    if (projectLoaderFactory != null) {
      if (projectLoaderFactory.isMapAllPropertiesEnabled()) {
        mode = 1;
      }
      else {
        mode = 0;
      }
    }

    return mode;
  }


  /**
   * {@inheritDoc}
   */
  public String getServiceName() throws NdDeploymentManagerException {
    return (serviceInfo.getServiceName());
  }
  
  /**
   * {@inheritDoc}
   */
  public NdRulesProjectLoader getProjectLoader() throws NdDeploymentManagerException {
    NdRulesProjectLoader projectLoader = null;
    // With no project loader factory this returns null and sends no notification; any failure from
    // the factory is wrapped in NdDeploymentManagerException.
    if (projectLoaderFactory != null) {
      try {
        projectLoader = projectLoaderFactory.newRulesProjectLoader(deploymentManager.getConfig());
      }
      catch (Exception e) {
        throw (new NdDeploymentManagerException(NdStrings.getString("FailedToGetProjectLoader"), e));
      }
    }

    // The event is sent only after a loader was actually created, since it carries that loader's
    // id; every call creates a new loader and sends its own event.
    if (projectLoader != null) {
      // Notify the deployment manager of the project loader in use.
      deploymentManager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_PROJECT_LOADER_REQUESTED, projectLoader.getId());
    }

    return(projectLoader);
  }
  
  
  /**
   * {@inheritDoc}
   */
  public NdSerializedRulesProjectLoader getSerializedProjectLoader() throws NdDeploymentManagerException {
    NdSerializedRulesProjectLoader projectLoader = null;
    if (serializedLoaderFactory != null) {
      try {
        projectLoader = serializedLoaderFactory.newSerializedRulesProjectLoader(deploymentManager.getConfig());
      }
      catch (Exception e) {
        throw (new NdDeploymentManagerException(NdStrings.getString("FailedToGetProjectLoader"), e));
      }
    }

    if (projectLoader != null) {
      // Notify the deployment manager of the project loader in use.
      deploymentManager.notifyDeploymentManagerEvent(NdDeploymentManagerEvent.RULES_PROJECT_LOADER_REQUESTED, projectLoader.getId());
    }

    return(projectLoader);
  }

  /**
   * {@inheritDoc}
   */
  public NdRulesProjectStatus getRulesProjectStatus() {
    NdRulesProjectStatus status = null;
    NdDeploymentManagerJavaServerManagerSupport support = null;

    // Get the server manager support object to use to access the status.
    if(serverManager instanceof NdGenericDeploymentManagerServerManager) {
      support = ((NdDeploymentManagerServerManagerImpl) serverManager).getSupport();
    }
    else {
      if(serverManager instanceof NdDeploymentManagerServerManagerImpl) {
        support = ((NdDeploymentManagerServerManagerImpl) serverManager).getSupport();
      }
    }

    if(support != null) {
      status = support.getRulesProjectStatus(serviceInfo);
    }
    else {
      // Without support the method still returns null rather than throwing; the stack trace is
      // printed only in debug mode, so callers must handle a null status.
      if (NdSystemProperties.isDebugModeEnabled()) {
        Exception exp = new Exception(NdStrings.formatWithOneArg("ErrorGettingCurrentLoaderSerialNumber",
          serverManager.getClass().getName()));
        exp.printStackTrace();
      }
    }

    return(status);
  }
  
  /**
   * {@inheritDoc}
   */
  public String getRemoteServiceName() throws RemoteException {
    String serviceName = null;

    // Failures are reported to the exception listener before the RemoteException is thrown to the
    // caller.
    try {
      serviceName = getServiceName();
    }
    catch (Exception e) {
      RemoteException exp = new RemoteException(NdStrings.getString("ErrorGettingServiceName"), e);
      notifyException(NdDotNETLib.makeJavaThrowable(exp));
      throw (exp);
    }

    return(serviceName);
  }
 

  /**
   * {@inheritDoc}
   */
  public byte[] getRemoteSerializedProjectFileContents() throws RemoteException {
    byte[] projectFileContents = null;
    
    try {
      NdSerializedRulesProjectLoader projectLoader = getSerializedProjectLoader();

      // A serialized loader must be the remote kind; any other type is rejected, and that
      // exception is caught below and reported as ErrorGettingProjectFileContents.
      if (projectLoader != null) {
        if(projectLoader instanceof NdSerializedRulesProjectRemoteLoader) {
          projectFileContents = ((NdSerializedRulesProjectRemoteLoader) projectLoader).getSerializedProjectFileContents();
        }
        else {
          throw(new NdDeploymentManagerException(NdStrings.getString("NonRemoteSerializedProjectLoader")));
        }
      }
      else {        
        // With no serialized loader the project is compiled here; the success notification after
        // it is sent only if compilation returns normally.
        projectFileContents = (new NdDeploymentManagerProjectCompiler()).
        getCompiledSerializedProject(mapAllPropertiesMode(), getProjectLoader(), serviceInfo.getServiceConfig(), serviceInfo.getServerConfig(), deploymentManager.getProjectCacheManager(), 
        		deploymentManager.getConfig(), deploymentManager.getCompilationMutexManager(), deploymentManager.getClassLoadingContext());
        
        // Send a project loader notification if using a project
        // loader.
        notifyProjectLoaderEvent();
      }

    }
    catch (NdCompilationException e) {
      // This handler must stay ahead of the Exception handler, because Java rejects a catch of a
      // subclass that follows a catch of its superclass; it adds the full compilation message.
      if (NdSystemProperties.isDebugModeEnabled()) {
        NdWrappedExceptionSupport.printStackTrace(e);
      }

      RemoteException exp = new RemoteException(NdStrings.formatWithTwoArgs("FailureCompilingAgent",
        this.projectLoaderFactory.getId(), e.fullMessage()), e);
      // Each failure goes first to the project loader listener, then to the exception listener,
      // and only then is thrown, each listener getting its own converted throwable.
      notifyProjectLoaderEvent(NdDotNETLib.makeJavaThrowable(exp));
      notifyException(NdDotNETLib.makeJavaThrowable(exp));
      throw(exp);
    }
    catch (Exception e) {
      if (NdSystemProperties.isDebugModeEnabled()) {
        NdWrappedExceptionSupport.printStackTrace(e);
      }

      RemoteException exp = new RemoteException(NdStrings.getString("ErrorGettingProjectFileContents"), e);
      notifyProjectLoaderEvent(NdDotNETLib.makeJavaThrowable(exp));
      notifyException(NdDotNETLib.makeJavaThrowable(exp));
      throw(exp);
    }
    catch (Throwable t) {
      // Catching Throwable also routes Errors to both listeners as a RemoteException instead of
      // letting them pass unreported.
      if (NdSystemProperties.isDebugModeEnabled()) {
        NdWrappedExceptionSupport.printStackTrace(t);
      }

      RemoteException exp = new RemoteException(NdStrings.getString("ErrorGettingProjectFileContents"), t);
      notifyProjectLoaderEvent(NdDotNETLib.makeJavaThrowable(exp));
      notifyException(NdDotNETLib.makeJavaThrowable(exp));
      throw(exp);
    }

    return(projectFileContents);
  }
  
  /**
   * {@inheritDoc}
   */
  public NdRulesProjectStatus getRemoteRulesProjectStatus() throws RemoteException {
    NdRulesProjectStatus status = null;

    try {
      // A null status from getRulesProjectStatus is returned as is; only a thrown exception is
      // converted.
      status = getRulesProjectStatus();
    }
    catch (Exception e) {
      RemoteException exp = new RemoteException(NdStrings.getString("ErrorAccessRulesProjectStatus"), e);
      notifyException(NdDotNETLib.makeJavaThrowable(exp));
      throw (exp);
    }

    return(status);
  }


  /**
   * {@inheritDoc}
   */
  public void ping() throws RemoteException {
  }
  

  /**
   * Method to retrieve the project loader factory if used.
   * 
   * @return Project loader factory if used, else null.
   */
  public NdRulesProjectLoaderFactory getProjectLoaderFactory() {
   return projectLoaderFactory;
  }

  /**
   * {@inheritDoc}
   */
  public void setRulesProjectLoaderListener(NdRulesProjectLoaderListener listener) {
    projectLoaderListener = listener;
  }

  /**
   * {@inheritDoc}
   */
  public NdRulesProjectLoaderListener getRulesProjectLoaderListener() {
    return (projectLoaderListener);
  }

  /**
   * {@inheritDoc}
   */
  public void setExceptionListener(NdExceptionListener listener) {
    exceptionListener = listener;
  }

  /**
   * Notify the registered exception listener, if any, of the specified
   * exception.
   * 
   * @param throwable
   *          The exception to report.
   */
  public void notifyException(Throwable throwable) {
    // With no listener registered the exception is not reported anywhere by this method.
    if (exceptionListener != null) {
      exceptionListener.onException(new NdExceptionEvent(Thread.currentThread(), throwable));
    }
  }

  /**
   * Notify the registered project loader listener, if any, of the use of the
   * associated project loader info, with the exception encountered, if any.
   * 
   * @param throwable
   *          The exception encountered, or null on success.
   */
  public void notifyProjectLoaderEvent(Throwable throwable) {
    NdRulesProjectLoaderEvent event = null;

    if (projectLoaderListener != null && projectLoaderFactory != null) {
      // A null throwable selects the success form of the event; a non-null one produces the
      // failure form.
      if (throwable == null) {
        event = new NdRulesProjectLoaderEvent(this, serviceInfo,(NdDeploymentManagerServerManager) serverManager,
          projectLoaderFactory.getId());
      }
      else {
        event = new NdRulesProjectLoaderEvent(this, serviceInfo, (NdDeploymentManagerServerManager) serverManager,
          projectLoaderFactory.getId(), throwable);
      }

      projectLoaderListener.onRulesProjectLoaderEvent(event);
    }
  }
  
  /**
   * Notify the registered project loader listener, if any, of the
   * successful use of the associated project loader info.
   */
  public void notifyProjectLoaderEvent() {
    notifyProjectLoaderEvent(null);
  }
}
