package com.quarilix.server.deploy.manager.management;

import com.quarilix.system.NdSynchronousChannel;

/**
 * Communication channel for Projects Cache Store and Deployment Manager
 * management beans.
 * 
 */
public class NdDMProjectCacheStoreMgmtChannel extends NdSynchronousChannel {

  public void putResult( Object result ) {
    _result = result;
  }

  /**
   * Hands out the last result and clears it, so a second read returns null until a new result is
   * put.
   */
  public Object getResult() {
    Object result = _result;
    _result = null;
    return result;
  }

  private Object _result;

}
