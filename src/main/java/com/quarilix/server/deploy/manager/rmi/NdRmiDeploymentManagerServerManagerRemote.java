package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManagerRemote;

import java.rmi.Remote;

/**
 * RMI remote interface of the Deployment Manager Server Manager.
 */
public interface NdRmiDeploymentManagerServerManagerRemote
    extends Remote, NdDeploymentManagerServerManagerRemote {
}
