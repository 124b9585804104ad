package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfoRemote;

import java.rmi.Remote;

/**
 * Rmi project loader info object.
 */
public interface NdRmiDeploymentManagerServiceProjectLoaderInfoRemote extends 
    Remote, 
    NdDeploymentManagerServiceProjectLoaderInfoRemote
{
}
