package com.quarilix.server.feature;

/**
 * This class implements the interface for checking component features. It has been designed to be extended to create
 * custom feature managers.
 * <p/>
 * Feature managers are used to enable or disable certain Blaze Core Engine Server component features.
 */

public abstract class NdAbstractComponentFeatureManager implements NdComponentFeatureManager
{
  /**
   * Some features managers may not need to do any initialization.
   */
  public void initialize()
  {
  }
}
