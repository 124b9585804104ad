package com.quarilix.server.base;

/** Trace status determination for session base class.
  */
public interface NdServiceSessionTraceFilter {
  /**
   * Decides from the session initialization info whether the session is traced.
   */
  public boolean isTracingRequested(NdServiceSessionInitializationInfo ssii);
}
