package com.quarilix.server.feature;

import com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

/**
 * This class provides access to the active component feature manager class.
 */

public class NdComponentFeatureManagerFactory
{
  /**
   * Gets the active component feature manager.
   *
   * @return active component feature manager.
   */
  public static NdComponentFeatureManager getComponentFeatureManager()
  {
    // Inside a DMP component, the instance from NdDMComponentFeatureManager.getInstance() is used.
    if (NdDMPUtil.isInDmpComponent())
    {
      return NdDMComponentFeatureManager.getInstance();
    }
    else
    {
      // A fresh default manager is built on every call, and initialize() is not called on it.
      return new NdDefaultComponentFeatureManager();
    }
  }
}
