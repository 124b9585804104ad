package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceResetterRemote;

import java.rmi.Remote;

/**
 * Wrap a resource as a remote object.
 */
public interface NdRmiDeploymentManagerServiceResetterRemote extends 
    Remote, 
    NdDeploymentManagerServiceResetterRemote
{
}
