package com.quarilix.server.deploy.manager;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

import java.rmi.RemoteException;

/**
 * Remote interface of the deployment manager.
 */
public interface NdDeploymentManagerRemote extends NdNativeRemoteObject {

  /**
   * Name under which the remote object is bound.
   */
  public static final String ND_DEPLOYMENT_MANAGER_REMOTE_NAME =
    "com_quarilix_server_deploy_manager_NdDeploymentManagerRemote";

  /**
   * Posts updated rule source deployment event for the given rule source id.
   *
   * @param ruleSourceId Rule source id for rule source to be posted.
   * @exception RemoteException Thrown on remote RMI exception.
   */
  public void postUpdatedRuleSourceDeploymentEvent(String ruleSourceId)
    throws RemoteException;


  /**
   * Returns the rule source ids known to the deployment manager.
   *
   * @return The rule source ids.
   * @exception RemoteException Thrown on remote RMI exception.
   */
  public String[] getRuleSourceIds()
    throws RemoteException;
  

  /**
   * Posts updated rule source deployment event for the given project status.
   *
   * @param rulesProjectStatus The status of the rules project.
   * @exception RemoteException Thrown on remote RMI exception.
   */
  public void postUpdatedRuleSourceDeploymentEvent(
    NdRulesProjectStatus rulesProjectStatus) throws RemoteException;

  /**
   * Shuts down deployment manager.
   *
   * @exception RemoteException Thrown on remote RMI exception.
   */
  public void shutdown()
    throws RemoteException;
}
