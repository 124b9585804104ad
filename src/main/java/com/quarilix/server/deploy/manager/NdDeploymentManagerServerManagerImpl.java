/*
 * Finds, for a deployed service, the configured rules-project loader factory that serves its rules
 * source, exports the resulting loader info as an anonymous remote object, and records it against
 * the requesting server. Per-server bookkeeping, event handling and the manager name are delegated
 * to the support object built in the constructor. obtainServiceProjectLoaderInfo runs the lookup,
 * then tracks the service and loader info and posts rules-project status. The Remote methods wrap
 * the local ones, report failures to the exception listener and rethrow them as RemoteException.
 * The listener and management bean are read during each lookup, so setting them affects only
 * loader infos created afterwards.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.server.deploy.manager.java.NdDeploymentManagerJavaServerManagerSupport;
import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDefaultDMRulesProjectLoaderMgmtBean;
import com.quarilix.server.deploy.manager.management.NdDefaultDMServerManagerMgmtBean;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesProjectLoaderFactory;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;

import java.rmi.RemoteException;

/**
 * Deployment manager server manager implementation.
 */
public class NdDeploymentManagerServerManagerImpl implements NdDeploymentManagerServerManager,
    NdDeploymentManagerServerManagerRemote, NdManagedDeploymentManagerServerManager {
  /**
   * Holds the per-server state behind addServer, removeServer, tracking and status posting.
   */
  private NdDeploymentManagerJavaServerManagerSupport support;
  /**
   * Exports each loader info so that it can be used across the remoting boundary.
   */
  private NdNativeRemoteObjectFactory nativeRemoteObjectFactory;
  /**
   * Stays null until setDMServerManagerMgmtBean is called; while null, loaders are not registered
   * with any management bean.
   */
  private NdDefaultDMServerManagerMgmtBean serverManagerMgmtBean;
  /**
   * May be null, in which case notifyException does nothing and new loader infos get a null
   * listener.
   */
  private NdExceptionListener exceptionListener;

  public NdDeploymentManagerServerManagerImpl(NdDeploymentManager deploymentManager,
      String name, NdNativeRemoteObjectFactory nativeRemoteObjectFactory) {
    support = new NdDeploymentManagerJavaServerManagerSupport(deploymentManager, name);
    this.nativeRemoteObjectFactory = nativeRemoteObjectFactory;

  }

  /**
   * Passes the local loader info as the only constructor argument of an anonymous remote object,
   * then wraps the returned proxy so callers see the plain loader-info interface.
   */
  protected NdDeploymentManagerServiceProjectLoaderInfoAdapter createServiceProjectLoaderInfoAdapter(
      NdDeploymentManagerServiceProjectLoaderInfoRemote serviceLoaderInfoRemote)
      throws NdRemoteException {
    NdDeploymentManagerServiceProjectLoaderInfoRemote serviceProjectLoaderInfoRemote = (NdDeploymentManagerServiceProjectLoaderInfoRemote) nativeRemoteObjectFactory
        .newAnonymousRemoteObject(
            NdDeploymentManagerServiceProjectLoaderInfoRemote.class,
            new Object[] { serviceLoaderInfoRemote });

    return new NdDeploymentManagerServiceProjectLoaderInfoAdapter(
        serviceProjectLoaderInfoRemote);
  }

  /**
   * Searches three factory groups in a fixed order: plain, then serialized, then innovator. The
   * first factory whose id equals the service's rules source id wins, and later groups are
   * skipped. For example, if a plain factory and a serialized factory both have id "x", the plain
   * one is used. A null rules source id fails at the first equals call.
   */
  protected NdDeploymentManagerServiceProjectLoaderInfo getServiceProjectLoaderInfo(
      NdDeploymentManagerServiceInfo serviceInfo) throws NdDeploymentManagerException {

    NdDeploymentManagerServiceProjectLoaderInfoAdapter serviceLoaderInfo = null;
    NdDeploymentManagerServiceProjectLoaderInfoImpl serviceLoaderInfoImpl = null;
    NdRulesProjectLoaderFactory rulesProjectLoaderFactory = null;
    NdSerializedRulesProjectLoaderFactory serializedRulesProjectLoaderFactory = null;
    NdDeploymentManager deploymentManager = support.getDeploymentManager();
    String rulesSourceId = serviceInfo.getRulesSourceId();

    // A null array means no factories of this kind are configured, and the group is skipped.
    NdRulesProjectLoaderFactory[] factories = deploymentManager.getConfig()
        .getRulesProjectLoaderFactory();

    if (factories != null) {
      for (int i = 0; i < factories.length; i++) {
        if (rulesSourceId.equals(factories[i].getId())) {
          // An export failure ends the whole lookup with an exception; later factories are not
          // tried.
          try {
            serviceLoaderInfoImpl = new NdDeploymentManagerServiceProjectLoaderInfoImpl(this,
                deploymentManager, serviceInfo, factories[i]);
            rulesProjectLoaderFactory = factories[i];
            serviceLoaderInfo = createServiceProjectLoaderInfoAdapter(serviceLoaderInfoImpl);
            break;
          } catch (NdRemoteException e) {
            throw new NdDeploymentManagerException(
                NdStrings.getString("ErrorObtainingLoaderInfo"), e);
          }
        }
      }
    }

    // Reached only when no plain factory matched.
    if (serviceLoaderInfo == null) {

      NdSerializedRulesProjectLoaderFactory[] serializedFactories = deploymentManager
          .getConfig().getSerializedRulesProjectLoaderFactory();

      if (serializedFactories != null) {
        for (int i = 0; i < serializedFactories.length; i++) {
          if (rulesSourceId.equals(serializedFactories[i].getId())) {
            try {
              serviceLoaderInfoImpl = new NdDeploymentManagerServiceProjectLoaderInfoImpl(
                  this, deploymentManager, serviceInfo, serializedFactories[i]);
              serializedRulesProjectLoaderFactory = serializedFactories[i];
              serviceLoaderInfo = createServiceProjectLoaderInfoAdapter(serviceLoaderInfoImpl);
              break;
            } catch (NdRemoteException e) {
              throw new NdDeploymentManagerException(NdStrings
                  .getString("ErrorObtainingLoaderInfo"), e);
            }
          }
        }
      }
    }

    if (serviceLoaderInfo == null) {

      NdRulesProjectInnovatorLoaderFactory[] innovatorFactories = deploymentManager
          .getConfig().getRulesProjectInnovatorLoaderFactory();

      if (innovatorFactories != null && innovatorFactories.length != 0) {
        for (int i = 0; i < innovatorFactories.length; i++) {
          if (rulesSourceId.equals(innovatorFactories[i].getId())) {
            try {
              serviceLoaderInfoImpl = new NdDeploymentManagerServiceProjectLoaderInfoImpl(
                  this, deploymentManager, serviceInfo, innovatorFactories[i]);
              // Innovator factories are stored as plain rules project loader factories, so the
              // management registration below treats them the same way.
              rulesProjectLoaderFactory = innovatorFactories[i];
              serviceLoaderInfo = createServiceProjectLoaderInfoAdapter(serviceLoaderInfoImpl);
              break;
            } catch (NdRemoteException e) {
              throw new NdDeploymentManagerException(
                  NdStrings.getString("ErrorObtainingLoaderInfo"), e);
            }
          }
        }
      }
    }

    // No group matched, so the error names both the rules source id and this server manager.
    if (serviceLoaderInfo == null) {
      
      String errMessage = NdStrings.formatWithTwoArgs("CannotFindLoaderFactory",
          serviceInfo.getRulesSourceId(), support.getServerManagerName());
      throw new NdDeploymentManagerException(errMessage);
    }

    // Whenever the adapter was created, the impl was set first in the same try block, so the
    // listener reaches the matched loader.
    if (serviceLoaderInfoImpl != null) {
      serviceLoaderInfoImpl.setExceptionListener(exceptionListener);
    }

    if (serverManagerMgmtBean != null) {
      // Loaders from any matching factory are registered with a management bean, under the id of
      // the factory that matched.
      if (rulesProjectLoaderFactory != null || serializedRulesProjectLoaderFactory != null) {
        String id = null;
        // The plain or innovator factory is preferred; after the search at most one of the two
        // variables is set.
        if (rulesProjectLoaderFactory != null) {
          id = rulesProjectLoaderFactory.getId();
        } else {
          id = serializedRulesProjectLoaderFactory.getId();
        }
        NdDefaultDMRulesProjectLoaderMgmtBean loaderMgmtBean = 
          serverManagerMgmtBean.findProjectLoaderMgmtBean(id);
        
        // If no bean is registered for the factory id, the loader is simply left unregistered,
        // without error.
        if (loaderMgmtBean != null) {
          serviceLoaderInfoImpl.setRulesProjectLoaderListener(loaderMgmtBean);
          loaderMgmtBean.addLoaderInfo(serviceLoaderInfoImpl);
        }
      }
    }

    return serviceLoaderInfo;
  }

  protected NdDeploymentManagerJavaServerManagerSupport getSupport() {
    return support;
  }

  @Override
  public void addServer(String serverId) throws NdDeploymentManagerException {
    support.addServer(serverId);
  }

  @Override
  public NdDeploymentManagerServiceProjectLoaderInfo obtainServiceProjectLoaderInfo(
      String serverId, NdDeploymentManagerServiceInfo serviceInfo)
      throws NdDeploymentManagerException {

    NdDeploymentManagerServiceProjectLoaderInfo serviceProjectLoaderInfo = null;

    // A lookup failure goes to the exception listener before being rethrown, and nothing is
    // tracked for the server.
    try {
      serviceProjectLoaderInfo = getServiceProjectLoaderInfo(serviceInfo);
    } catch (NdDeploymentManagerException e) {
      notifyException(e);
      throw e;
    }
    // Tracking and status posting happen only after a successful lookup, with service info
    // recorded before loader info.
    support.trackServiceInfo(serverId, serviceInfo);
    support.trackLoaderInfo(serverId, serviceProjectLoaderInfo);
    serviceInfo.getRulesSourceId();

    support.postRulesProjectStatus(serviceInfo);

    return serviceProjectLoaderInfo;
  }

  @Override
  public void removeServer(String serverId) throws NdDeploymentManagerException {
    support.removeServer(serverId);
  }

  @Override
  public void onDeploymentManagerEvent(NdDeploymentManagerEvent deploymentManagerEvent) {
    support.onDeploymentManagerEvent(deploymentManagerEvent);
  }

  @Override
  public String getServerManagerName() {
    return support.getServerManagerName();
  }

  //	 Convenience methods for invoking remote server manager instance across 'native RPC location transparency boundaries'
  @Override
  public void addRemoteServer(String serverId) throws RemoteException {
    // Any exception, checked or not, is reported and wrapped in RemoteException with a general
    // deployment-manager message.
    try {
      addServer(serverId);
    } catch (Exception e) {
      notifyException(e);
      throw new RemoteException(NdStrings
          .getString("DeploymentManagerError"), e);
    }
  }

  @Override
  public NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(
      String serverId, NdDeploymentManagerServiceInfo serviceInfo)
      throws RemoteException {
    NdDeploymentManagerServiceProjectLoaderInfo serviceProjectLoaderInfo = null;

    // A lookup failure is reported once inside obtainServiceProjectLoaderInfo and again here, so
    // the listener gets two events for it.
    try {
      serviceProjectLoaderInfo = obtainServiceProjectLoaderInfo(serverId,
          serviceInfo);
    } catch (Exception e) {
      notifyException(e);
      throw new RemoteException(NdStrings
          .getString("DeploymentManagerError"), e);
    }
    
    return serviceProjectLoaderInfo;
  }

  @Override
  public void removeRemoteServer(String serverId) throws RemoteException {
    try {
      removeServer(serverId);
    } catch (Exception e) {
      notifyException(e);
      throw new RemoteException(NdStrings
          .getString("DeploymentManagerError"), e);
    }
  }

  @Override
  public String getRemoteServerManagerName() throws RemoteException {
    return getServerManagerName();
  }

  /**
   * Has no body, so any failure a caller sees comes from the remoting layer, not from this object.
   */
  @Override
  public void ping() throws RemoteException {

  }

	@Override
	public void setDMServerManagerMgmtBean(NdDMServerManagerMgmtBean dmServerManagerMgmtBean) {
		// The cast requires the default bean implementation; any other implementation throws
		// ClassCastException here.
		this.serverManagerMgmtBean = (NdDefaultDMServerManagerMgmtBean) dmServerManagerMgmtBean;
	}

	@Override
	public NdDMServerManagerMgmtBean getDMServerManagerMgmtBean() {
		return serverManagerMgmtBean;
	}

	@Override
	public String[] getRegisteredServerIds() {
		return support.getRegisteredServerIds();
	}

	@Override
	public NdDeploymentManagerServiceInfo[] getServiceInfos(String serverId) {
		return support.getServiceInfos(serverId);
	}

  /**
   * Stored here for notifyException and future loader infos, and passed on to the support object.
   */
  @Override
  public void setExceptionListener(NdExceptionListener exceptionListener) {
    this.exceptionListener = exceptionListener;
    getSupport().setExceptionListener(exceptionListener);
  }

  /**
   * Each event records the thread that hit the failure.
   */
  public void notifyException(Throwable throwable) {
    if (exceptionListener != null) {
      exceptionListener.onException(new NdExceptionEvent(Thread.currentThread(),
          throwable));
    }
  }
}
