/*
 * Gives access to a service's rules project loader, in plain and serialized form, and to its
 * project status; each getter may throw NdDeploymentManagerException.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.rules.NdRulesProjectLoader;
import com.quarilix.server.rules.NdSerializedRulesProjectLoader;

public interface NdDeploymentManagerServiceProjectLoaderInfo {

  String getServiceName() throws NdDeploymentManagerException;

  NdRulesProjectLoader getProjectLoader() throws NdDeploymentManagerException;

  NdSerializedRulesProjectLoader getSerializedProjectLoader() throws NdDeploymentManagerException;

  NdRulesProjectStatus getRulesProjectStatus() throws NdDeploymentManagerException;
}
