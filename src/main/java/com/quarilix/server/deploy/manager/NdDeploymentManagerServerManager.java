package com.quarilix.server.deploy.manager;

import com.quarilix.server.base.NdServerManager;

/**
 * Server manager that also listens to deployment manager events and
 * manages the servers associated with deployment managers.
 */
public interface NdDeploymentManagerServerManager extends
  NdDeploymentManagerListener, NdServerManager {

  /**
   * Fully qualified class name of the RMI naming context class.
   */
  public static final String RMI_NAMING_CONTEXT_CLASS_NAME =
    "com.quarilix.proxy.NdRmiRemoteNamingContext";

  /**
   * Fully qualified class name of naming context class for .NET.
   */
  public static final String DOT_NET_NAMING_CONTEXT_CLASS_NAME =
    "com.quarilix.proxy.rpc.dotnet.NdDotNETNamingContext";

  /**
   * Fully qualified class name of the RMI remote object factory class.
   */
  public static final String RMI_REMOTE_OBJECT_FACTORY_CLASS_NAME =
    "com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory";

  /**
   * Fully qualified class name of .NET remote object factory class.
   */
  public static final String DOT_NET_REMOTE_OBJECT_FACTORY_CLASS_NAME =
    "com.quarilix.proxy.rpc.dotnet.NdDotNETRemoteObjectFactory";

  /**
   * Protocol used for .NET by default.
   */
  public static final String DOT_NET_PROTOCOL_DEFAULT =
    "tcp";

  /**
   * Protocol used for RMI by default.
   */
  public static final String RMI_PROTOCOL_DEFAULT =
    "rmi";

  /**
   * Default local host name.
   */
  public static final String LOCAL_HOST_NAME_DEFAULT =
    "localhost";

  /**
   * Default port number for .NET.
   */
  public static final int DOT_NET_PORT_DEFAULT =
    51100;

  /**
   * Default outgoing port number for .NET.
   */
  public static final int DOT_NET_OUTGOING_PORT_DEFAULT =
    51101;

  /**
   * Adds a server for the deployment manager under the given binding name.
   *
   * @param jcaBindingName The binding name used to address the
   * deployment manager remote object.
   * @exception NdDeploymentManagerException Thrown if a deployment exception
   * occurs.
   */
  public void addServer(String jcaBindingName) throws
    NdDeploymentManagerException;

  /**
   * Obtain service project loader info for the specified binding name.
   * @param jcaBindingName Binding name of the deployment manager.
   * @param serviceInfo Service and project loader info (service name set).
   * @return Service project loader info for the specified service.
   * @exception NdDeploymentManagerException Thrown if a server error occurs
   */
  public NdDeploymentManagerServiceProjectLoaderInfo obtainServiceProjectLoaderInfo(
    String jcaBindingName, NdDeploymentManagerServiceInfo serviceInfo)
    throws NdDeploymentManagerException;

  /**
   * Removes the server added for the given binding name.
   *
   * @param jcaBindingName The binding name passed into addServer.
   * @exception NdDeploymentManagerException Thrown if a deployment exception
   * occurs.
   */
  public void removeServer(String jcaBindingName) throws
    NdDeploymentManagerException;
}
