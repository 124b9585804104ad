/*
 * Control event requesting session termination, identified only by a service id.
 */
package com.quarilix.server.base;

/** Session terminate control event.
  */
public class NdServiceTerminateSessionEvent extends NdServiceControlEvent {
  
  public NdServiceTerminateSessionEvent(NdServiceId aServiceId) {
    super(aServiceId);
  }

}
