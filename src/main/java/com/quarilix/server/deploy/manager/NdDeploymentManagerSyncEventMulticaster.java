package com.quarilix.server.deploy.manager;

/**
 * Simple synchronous NdDeploymentManagerEventMulticaster implementation.
 * 
 */
public class NdDeploymentManagerSyncEventMulticaster implements NdDeploymentManagerEventMulticaster {

  /**
   * The deployment manager listener to which this multicaster forwards events.
   */
  private NdDeploymentManagerListener listener;
  

  /**
   * {@inheritDoc}
   */
  public void onDeploymentManagerEvent(NdDeploymentManagerEvent event) {
    // Delivery is synchronous: the listener runs on the calling thread before this method returns.
    fireEvent(event);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void addNdDeploymentManagerListener(NdDeploymentManagerListener listener)
      throws NdDeploymentManagerException {
    // Add and remove are synchronized so that concurrent updates to the single combined listener
    // field cannot overwrite each other.
    this.listener = NdDeploymentManagerEventMulticasterSupport.add(this.listener, listener);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void removeNdDeploymentManagerListener(NdDeploymentManagerListener listener)
      throws NdDeploymentManagerException {
    this.listener = NdDeploymentManagerEventMulticasterSupport.remove(this.listener, listener);
  }

  /**
   * Fire the specified event to the deployment manager listener currently
   * registered.
   * 
   * @param event
   *          Event to fire to the deployment manager listener currently
   *          registered.
   */
  private void fireEvent(NdDeploymentManagerEvent event) {
    // The field is read once into a local so that a concurrent remove cannot change it between the
    // null check and the call.
    NdDeploymentManagerListener listener = this.listener;

    if (listener != null) {
      listener.onDeploymentManagerEvent(event);
    }
  }

}
