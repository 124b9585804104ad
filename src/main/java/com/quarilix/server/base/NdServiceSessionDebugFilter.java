package com.quarilix.server.base;

/** Debug status determination for session base class.
  */
public interface NdServiceSessionDebugFilter {
  /**
   * Decides from the session initialization info whether the session runs with debugging.
   */
  public boolean isDebuggingRequested(NdServiceSessionInitializationInfo ssii);
}
