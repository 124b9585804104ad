/*
 * Common base for deployment manager management beans: holds the deployment manager and passes the
 * publisher factory on to NdMgmtBase.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.management.NdMgmtBase;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

/**
 * Base class for deployment manager management beans.
 *
 */
public abstract class NdDMMgmtBeanBase extends NdMgmtBase {

  public NdDMMgmtBeanBase( NdDeploymentManager dmanager, NdMgmtBeanPublisherFactory publisherFactory ) {
    super( publisherFactory );

    _dmanager = dmanager;
  }

  public NdDeploymentManager getDeploymentManager() {
    return _dmanager;
  }
  
  /**
   * Delegates to the deployment manager, so every bean uses that manager's publisher server rather
   * than holding its own.
   */
  public NdMgmtBeanPublisherServer getPublisherServer() {
    return getDeploymentManager().getPublisherServer();
  }

  final protected NdDeploymentManager _dmanager;

}
