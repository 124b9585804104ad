package com.quarilix.server.deploy.manager;

/**
 * NdDeploymentManagerServiceResetter provides a singular <code>resetService()</code> method that can be used to reset the state of a service on a particular agent.
 */
public interface NdDeploymentManagerServiceResetter
{
  /**
   * Resets the state of a service on an agent with the specified name.
   * 
   * @param serviceName The name of the service to reset
   */
  public void resetService(String serviceName) throws NdDeploymentManagerException;
}
