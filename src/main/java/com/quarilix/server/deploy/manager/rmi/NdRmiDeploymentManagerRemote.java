/*
 * Joins the deployment manager remote contract with the RMI Remote marker interface.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerRemote;

import java.rmi.Remote;

public interface NdRmiDeploymentManagerRemote
    extends Remote, NdDeploymentManagerRemote {
}
