/*
 * Control event requesting a session start, identified only by a service id.
 */
package com.quarilix.server.base;

/** Session start control event.
  */
public class NdServiceStartSessionEvent extends NdServiceControlEvent {
  
  public NdServiceStartSessionEvent(NdServiceId aServiceId) {
    super(aServiceId);
  }

}
