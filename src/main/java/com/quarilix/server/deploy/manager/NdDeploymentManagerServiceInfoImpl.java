/*
 * Service info that keeps the server configuration behind a serializable handle from the .NET
 * library and, when callback resetting is on, builds a service resetter exported as an anonymous
 * remote object. The constructor passes the resetter flag to the superclass, creates the config
 * handle, picks the callback port and then builds the resetter. The remoting implementation is
 * chosen by class name, depending on whether .NET support is enabled. getServerConfig reads the
 * configuration back through the handle.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.objects.dotnet.DotNETSerializableHandle;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.proxy.rpc.NdGenericNativeRemoteObjectFactoryFactory;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.util.NdSystemProperties;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Deployment manager service info implementation.
 */
public class NdDeploymentManagerServiceInfoImpl extends NdAbstractDeploymentManagerServiceInfo implements
    Serializable {
  /**
   * Used as the remoting port when the factory supplies none.
   */
  private static final String defaultCallbackPort = "0";
  /**
   * Stays null when callback resetting is off or no remote object factory could be created.
   */
  private NdDeploymentManagerServiceResetter serviceResetter;
  private DotNETSerializableHandle serializableConfigHandle;

  public NdDeploymentManagerServiceInfoImpl(
      NdDeploymentManagerServiceInfoFactory serviceInfoFactory, NdServerConfig serverConfig,
      NdServer server, String serviceName, String ruleServiceType, String useCallbackResetter) {
    // A non-null explicit argument overrides the factory's setting; null falls back to the
    // factory.
    super(server, serverConfig, serviceName, ruleServiceType, useCallbackResetter != null ? useCallbackResetter :
      serviceInfoFactory.getUseCallbackResetter());
    createConfigHandle(serverConfig);
    String callbackPort = serviceInfoFactory.getCallbackConnectionPort();
    if (callbackPort == null) {
        callbackPort = defaultCallbackPort;
    }
    // includeResetter is inherited state, read after the superclass constructor has run.
    initServiceResetter(server, includeResetter, callbackPort);
  }

  public NdDeploymentManagerServiceInfoImpl(
      NdDeploymentManagerServiceInfoFactory serviceInfoFactory, NdServerConfig serverConfig,
      NdServer server, String serviceName, String ruleServiceType) {
    this(serviceInfoFactory, serverConfig, server, serviceName, ruleServiceType, null);
  }

  private void initServiceResetter(NdServer server, boolean useCallbackResetter,
      String callbackPort) {
    // Export failures become unchecked exceptions, so construction fails instead of leaving a
    // half-built resetter.
    if (useCallbackResetter) {
      try {
        this.serviceResetter = createServiceResetter(server, callbackPort);
      } catch (NdRemoteException e) {
        throw new NdDeploymentManagerRuntimeException(NdStrings
            .getString("ErrorResettingServer"), e);
      } catch (RemoteException e) {
        throw new NdDeploymentManagerRuntimeException(NdStrings
            .getString("ErrorResettingServer"), e);
      }
    }
  }

  private NdDeploymentManagerServiceResetter createServiceResetter(NdServer server,
      String callbackPort) throws RemoteException, NdRemoteException {
    NdDeploymentManagerServiceResetterAdapter resetterAdapter = null;
    // A null factory yields a null resetter without any error.
    NdNativeRemoteObjectFactory nativeRemoteObjectFactory = createNativeRemoteObjectFactory(callbackPort);
    if (nativeRemoteObjectFactory != null) {
      NdDeploymentManagerServiceResetterImpl resetterImpl = new NdDeploymentManagerServiceResetterImpl(
          server);

      // The local resetter is the only constructor argument of the anonymous remote object.
      NdDeploymentManagerServiceResetterRemote remote = (NdDeploymentManagerServiceResetterRemote) nativeRemoteObjectFactory
          .newAnonymousRemoteObject(NdDeploymentManagerServiceResetterRemote.class,
              new Object[] { resetterImpl });
      resetterAdapter = new NdDeploymentManagerServiceResetterAdapter(remote);
    }
    return resetterAdapter;
  }

  private NdNativeRemoteObjectFactory createNativeRemoteObjectFactory(String callbackPort) {
    NdNativeRemoteObjectFactory remoteObjectFactory = null;
    try {
      String remoteObjectFactoryClassName = null;
      // The implementation is loaded by name, so only the chosen one needs to be present.
      if (NdDotNETLib.isDotNETSupportEnabled()) {
        remoteObjectFactoryClassName = "com.quarilix.proxy.rpc.dotnet.NdDotNETRemoteObjectFactory";
      } else {
        remoteObjectFactoryClassName = "com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory";
      }

      NdGenericNativeRemoteObjectFactoryFactory remoteObjectFactoryFactory = new NdGenericNativeRemoteObjectFactoryFactory(
          remoteObjectFactoryClassName);
      remoteObjectFactoryFactory.setRemotingPort(callbackPort);
      remoteObjectFactory = remoteObjectFactoryFactory
          .newNativeRemoteObjectFactory();
    } catch (NdRemoteException e) {
      if (NdSystemProperties.isDebugModeEnabled()) {
        e.printStackTrace();
      }
    }
    return remoteObjectFactory;
  }

  private NdServerConfig unwrapServerConfig() {
    // The handle stores an Object, so it is cast back to the configuration type.
    return (NdServerConfig) serializableConfigHandle.getValue();
  }

  private void createConfigHandle(NdServerConfig serverConfig) {
    this.serializableConfigHandle = NdDotNETLib.newSerializableObjectHandle(serverConfig);
  }

  @Override
  public NdServerConfig getServerConfig() {
    return unwrapServerConfig();
  }

  @Override
  public NdDeploymentManagerServiceResetter getServiceResetter() {
    return this.serviceResetter;
  }
}
