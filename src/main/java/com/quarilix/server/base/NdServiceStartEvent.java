/*
 * Control event that signals a start for one service id.
 */
package com.quarilix.server.base;

/** Service start control event.
  */
public class NdServiceStartEvent extends NdServiceControlEvent {
  
  public NdServiceStartEvent(NdServiceId aServiceId) {
    super(aServiceId);
  }

}
