package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdDeploymentManagerServiceInfoFactory;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfoImpl;

/**
 * This <code>NdDeploymentManagerRmiServiceInfo</code> is a Blaze Advisor RMI
 * specific implementation of <code>NdDeploymentManagerServiceInfo</code>.
 *
 * @see com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo
 */

public class NdDeploymentManagerRmiServiceInfo
    extends NdDeploymentManagerServiceInfoImpl {

  /**
   * Constructs an <code>NdDeploymentManagerRmiServiceInfo</code>.
   *
   * @param factory the configuration factory.
   * @param config the configuration.
   * @param namingServer the naming server.
   * @param name the name.
   * @param type the type.
   * @param contextFactory the context factory.
   */
  public NdDeploymentManagerRmiServiceInfo(NdDeploymentManagerServiceInfoFactory factory, NdServerConfig config, NdServer namingServer, String name, String type, String contextFactory) {
    super(factory, config, namingServer, name, type, contextFactory);
  }

  /**
   * Constructs an <code>NdDeploymentManagerRmiServiceInfo</code> using default naming context factory.
   *
   * @param factory the configuration factory.
   * @param config the configuration.
   * @param namingServer the naming server.
   * @param name the name.
   * @param type the type.
   */
  public NdDeploymentManagerRmiServiceInfo(NdDeploymentManagerServiceInfoFactory factory, NdServerConfig config, NdServer namingServer, String name, String type) {
    super(factory, config, namingServer, name, type);
  }

}
