/*
 * Contract for mapping session ids to exec contexts: create, look up and release sessions, mark
 * pending start and end times, and keep per-session properties.
 */
package com.quarilix.server.base;

/** Single service session manager interface.
  */
public interface NdServiceSessionManager {
  
  public NdServiceSessionId createSession(NdServiceExecContext aServiceExecContext, long time);
  
  public NdServiceExecContext getExecContext(NdServiceSessionId aServiceSessionId);
  
  public void releaseSession(NdServiceSessionId aServiceSessionId);
  
  public void sessionStartPending(NdServiceSessionId aServiceSessionId, long time);

  public void sessionEndPending(NdServiceSessionId aServiceSessionId, long time);
  
  /**
   * Takes a time value, as createSession and the pending calls do.
   */
  public void releaseStaleSessions(long time);
  
  public void abortSessions();

  /**
   * Properties are keyed by any object within a session id and are read back by getPropertyValue.
   */
  public void setPropertyValue(NdServiceSessionId aServiceSessionId, Object property, Object value);
  
  public Object getPropertyValue(NdServiceSessionId aServiceSessionId, Object property);

    
}
