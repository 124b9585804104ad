/*
 * Callback that is handed new project loader info for a service.
 */
package com.quarilix.server.deploy.manager;

public interface NdDeploymentManagerServiceProjectLoaderInfoConsumer {

  void setNewDeploymentManagerServiceProjectLoaderInfo(NdDeploymentManagerServiceProjectLoaderInfo loaderInfo);
}
