/*
 * A serializable session event that carries a type code, the session id and the client context id
 * it belongs to.
 */
package com.quarilix.server.base;

import java.io.Serializable;

/** General service session event interface.
  */
public interface NdServiceSessionEvent extends Serializable {
  
  /**
   * Type codes compared against getType, numbered 0 through 3.
   */
  public static final int TYPE_SESSION_CREATED   = 0;
  public static final int TYPE_SESSION_RELEASED  = 1;
  public static final int TYPE_SESSION_SUSPENDED = 2;
  public static final int TYPE_SESSION_EXECUTING = 3;

  public int getType();
  
  public String getUnlocalizedTypeString();
  
  public NdServiceSessionId getServiceSessionId();
  
  public String getClientContextId();

}
