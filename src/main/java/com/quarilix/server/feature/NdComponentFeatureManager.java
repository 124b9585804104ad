package com.quarilix.server.feature;

/**
 * This interface is used to check which features of the server are active during a component session.
 */

public interface NdComponentFeatureManager
{
  /**
   * Performs the initialization of the feature manager.
   */
  void initialize();

  /**
   * This method determines if the specified feature should be enabled for the current component session.
   *
   * @param anComponentFeature the feature to be tested.
   * @return Boolean.TRUE if feature is active and FALSE otherwise.
   */
  Boolean isFeatureActive(NdComponentFeature anComponentFeature);
}
