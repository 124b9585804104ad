/*
 * Control event that signals a stop for one service id.
 */
package com.quarilix.server.base;

/** Service stop control event.
  */
public class NdServiceStopEvent extends NdServiceControlEvent {
  
  public NdServiceStopEvent(NdServiceId aServiceId) {
    super(aServiceId);
  }

}
